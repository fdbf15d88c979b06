/*
 * Checks that an AccountBean takes its user id from the e-mail text, reads names and role from its
 * properties, and compares equal to another account whenever the e-mail matches without regard to
 * case, whatever the password.
 */
package com.eldanex.common.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class AccountBeanTest {

	@Test
	void accounts() {
		AccountBean ann = new AccountBean("Ann@Example.com", "secret");
		// The id is the hash of the e-mail exactly as given, case included.
		assertEquals("Ann@Example.com".hashCode(), ann.getUserId());
		// An unset first name reads as an empty string, while an unset role reads as null.
		assertEquals("", ann.getFirstName());
		ann.setProperty("NAME", "Ann");
		assertEquals("Ann", ann.getFirstName());
		ann.setFirstName("Annie");
		assertEquals("Annie", ann.getFirstName());
		assertEquals("", ann.getLastName());
		assertNull(ann.getRole());
		ann.setRole("admin");
		assertEquals("admin", ann.getRole());
		assertEquals(new AccountBean("ann@example.com", "other"), ann);
		// Finding the lookup key in a HashSet requires hashCode to agree with that
		// case-insensitive equality.
		assertTrue(new HashSet<AccountBean>(List.of(ann)).contains(new AccountBean("ann@example.COM", "other")));
		assertNotEquals(new AccountBean("bob@example.com", "secret"), ann);
	}
}
