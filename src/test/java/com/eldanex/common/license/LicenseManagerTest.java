/*
 * Loads the plans in /plans.xml into the LicenseManager singleton, then attaches a site license
 * for "shop" that names the "personal" plan. Action checks and counter checks for the site then
 * use that plan's denied actions and limits, while the counter value itself is kept on the
 * SiteLicense object.
 */
package com.eldanex.common.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class LicenseManagerTest {

	@Test
	void plansFromTheCallersFile() {
		LicenseManager.init("/plans.xml");
		LicenseManager manager = LicenseManager.getInstance();
		License personal = manager.getSystemLicense("personal");
		// The plan returned by name and the default are the same object, not copies.
		assertSame(personal, manager.getDefaultSystemLicense());
		assertEquals(Set.of("sso"), personal.getDeniedActions());
		assertEquals(10, manager.getSystemLicense("business").getCounter("maxaccounts"));
		SiteLicense site = new SiteLicense("shop", "personal", "key");
		manager.setSiteLicense(site);
		assertSame(personal, manager.getAssignedLicense("shop"));
		assertFalse(manager.allowAction("shop", "sso"));
		assertTrue(manager.allowAction("shop", "export"));
		site.incrementCounter("maxaccounts", 1);
		// After one increment, asking for one more passes but asking for two more fails.
		assertTrue(manager.allowCounter("shop", "maxaccounts", 1));
		assertFalse(manager.allowCounter("shop", "maxaccounts", 2));
		// Taking 5 from a count of 1 stops at 0 instead of going negative.
		site.decrementCounter("maxaccounts", 5);
		assertEquals(0, site.getCounter("maxaccounts"));
	}
}
