package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemBeanTest {

	@Test
	void fileDescribedAsItem(@TempDir File dir) throws Exception {
		File file = new File(dir, "photo.png");
		Files.writeString(file.toPath(), "x");
		file.setLastModified(1500000000000L);
		ItemBean item = new ItemBean("photo.png", "CONTENT", file.getPath());
		assertEquals(file.toURI().toString(), item.getProperty("URI"));
		assertEquals("image/png", item.getProperty("MIMETYPE"));
		assertEquals("IMAGE", item.getProperty("MEDIATYPE"));
		assertEquals(new Date(1500000000000L), item.getProperty("CREATED"));
		String xml = item.toXML("item");
		assertTrue(xml.startsWith("<item><CREATED><![CDATA[1500000000000]]></CREATED>"), xml);
		assertTrue(xml.contains("<MIMETYPE><![CDATA[image/png]]></MIMETYPE><NAME><![CDATA[photo.png]]></NAME>"), xml);
		assertThrows(URISyntaxException.class, () -> new ItemBean("none", "CONTENT", ""));
	}
}
