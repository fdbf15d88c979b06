/*
 * Runs XMLUtil over one small document: flattening it to a map, streaming reads from a stream and
 * from a file, an XSLT transform into a file, and saving a loaded DOM back out.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLUtilTest {
	private static final String XML = "<r><a id=\"7\"/><b><c>x</c></b></r>";

	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	@Test
	void flattenReadTransformAndSave(@TempDir File dir) throws Exception {
		// Keys join element names below the root with "-", and an attribute counts as the last
		// name, so id on a reads as a-id.
		assertEquals(Map.of("a-id", "7", "b-c", "x"), XMLUtil.flattenXML(stream(XML)));
		XMLStreamReader reader = XMLUtil.loadXMLReader(stream(XML));
		reader.nextTag();
		assertEquals("r", reader.getLocalName());
		Files.writeString(new File(dir, "read.xml").toPath(), XML);
		// The entries in /proc/self/fd are this process's open descriptors, which ties the test to
		// Linux. Twenty opens with fewer than 10 descriptors left over shows that each close
		// releases its file.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			XMLStreamReader fileReader = XMLUtil.loadXMLReader(new File(dir, "read.xml"));
			fileReader.nextTag();
			fileReader.close();
		}
		// closing the reader closes its file
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
		File xml = new File(dir, "in.xml");
		File xsl = new File(dir, "style.xsl");
		File out = new File(dir, "out.txt");
		Files.writeString(xml.toPath(), XML);
		Files.writeString(xsl.toPath(), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:output method=\"text\"/><xsl:template match=\"/\">c=<xsl:value-of select=\"r/b/c\"/></xsl:template></xsl:stylesheet>");
		XMLUtil.transform(xml, xsl, out);
		assertEquals("c=x", Files.readString(out.toPath()));
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		XMLUtil.saveXML(XMLUtil.loadXMLDocument(xml), saved);
		// Only the end is compared, since the saved output may start with an XML declaration.
		assertTrue(saved.toString().endsWith(XML), saved.toString());
	}
}
