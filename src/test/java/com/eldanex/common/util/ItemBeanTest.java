/*
 * Describes a real file as an ItemBean and checks its URI, MIME type, media type, creation date
 * and XML. It also builds beans from property maps and checks equality, string forms, XML with a
 * root tag and excluded keys, and the parent path.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemBeanTest {

	@Test
	void fileDescribedAsItem(@TempDir File dir) throws Exception {
		File file = new File(dir, "photo.png");
		Files.writeString(file.toPath(), "x");
		// A fixed modification time makes the CREATED value predictable.
		file.setLastModified(1500000000000L);
		ItemBean item = new ItemBean("photo.png", "CONTENT", file.getPath());
		// The path is stored as its file: URI.
		assertEquals(file.toURI().toString(), item.getProperty("URI"));
		assertEquals("image/png", item.getProperty("MIMETYPE"));
		assertEquals("IMAGE", item.getProperty("MEDIATYPE"));
		assertEquals(new Date(1500000000000L), item.getProperty("CREATED"));
		String xml = item.toXML("item");
		// Dates are written as milliseconds inside CDATA.
		assertTrue(xml.startsWith("<item><CREATED><![CDATA[1500000000000]]></CREATED>"), xml);
		assertTrue(xml.contains("<MIMETYPE><![CDATA[image/png]]></MIMETYPE><NAME><![CDATA[photo.png]]></NAME>"), xml);
		// An empty path is rejected with a URISyntaxException.
		assertThrows(URISyntaxException.class, () -> new ItemBean("none", "CONTENT", ""));
	}

	@Test
	void propertyBeans() {
		// A mutable copy, because Map.of gives a map that cannot change.
		Map<String, Object> values = new HashMap<String, Object>(Map.of("NAME", "doc", "CREATED", new Date(1500L), "NOTE", "a]]>b"));
		ItemBean item = new ItemBean(values);
		assertEquals(new ItemBean(values), item);
		// Equal property maps give equal beans with equal hash codes.
		assertEquals(new ItemBean(values).hashCode(), item.hashCode());
		assertNotEquals(new ItemBean(Map.of("NAME", "other")), item);
		assertEquals("1500", item.getPropertiesAsString().get("CREATED"));
		// The NAME value "doc" becomes the root tag and CREATED is excluded. The "]]>" in NOTE is
		// split across two CDATA sections so it cannot end the first one early.
		assertEquals("<doc><NAME><![CDATA[doc]]></NAME><NOTE><![CDATA[a]]]]><![CDATA[>b]]></NOTE></doc>", ItemBean.itemBeanToXML(item, "NAME", Set.of("CREATED")));
		item.setProperty("PATH", "/a/b/c");
		// The parent path drops the last segment: "/a/b/c" gives "/a/b".
		assertEquals("/a/b", item.getParentPath());
	}
}
