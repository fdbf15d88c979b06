/*
 * Loads settings from a properties file on disk, from the shipped config/mime.types, and from an
 * XML file of property elements, then reads and changes them.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyManagerTest {

	@Test
	void settingsFromDiskClasspathAndXml(@TempDir File dir) throws Exception {
		File file = new File(dir, "app.properties");
		Files.writeString(file.toPath(), "mail.host=localhost\n");
		PropertyManager disk = PropertyManager.getInstance(file.getPath(), getClass());
		assertEquals("localhost", disk.get("mail.host"));
		// The user home directory comes back ending in "/".
		assertTrue(disk.getUserHome().endsWith("/"));
		// Setting a key to null removes it, so get then returns null.
		disk.set("mail.host", null);
		assertNull(disk.get("mail.host"));
		// the shipped mime.types is in properties form: type, then extensions
		assertEquals("png", PropertyManager.getInstance("config/mime.types", getClass()).get("image/png"));
		File xml = new File(dir, "app.xml");
		Files.writeString(xml.toPath(), "<settings><property name=\"port\" value=\"8080\"/></settings>");
		// Each property element gives its name as the key and its value attribute as the value.
		assertEquals("8080", PropertyManager.getInstanceFromXML(xml.getPath(), getClass()).get("port"));
	}
}
