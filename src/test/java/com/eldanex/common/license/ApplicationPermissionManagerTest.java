/*
 * Checks the permission manager after init has loaded /permissions.xml and getInstance has
 * returned the shared instance: an action passes when one of the given roles grants it on that
 * application and object.
 */
package com.eldanex.common.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ApplicationPermissionManagerTest {

	@Test
	void actionsAllowedByRole() {
		ApplicationPermissionManager.init("/permissions.xml");
		ApplicationPermissionManager permissions = ApplicationPermissionManager.getInstance();
		assertTrue(permissions.hasPermission("shop", "orders", "view", Set.of("user")));
		// Application, object and action names match regardless of case.
		assertTrue(permissions.hasPermission("SHOP", "Orders", "VIEW", Set.of("admin")));
		assertFalse(permissions.hasPermission("shop", "orders", "view", Set.of("guest")));
		assertTrue(permissions.hasPermission("shop", "orders", "delete", Set.of("admin")));
		assertFalse(permissions.hasPermission("shop", "orders", "delete", Set.of("user")));
		assertFalse(permissions.hasPermission("shop", "invoices", "view", Set.of("admin")));
		// An empty role set still passes here, so this action is granted without any role.
		assertTrue(permissions.hasPermission("blog", "posts", "view", Set.of()));
	}
}
