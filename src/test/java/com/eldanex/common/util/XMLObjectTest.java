/*
 * Builds an XMLObject through paths, reads and edits its values and attributes, then serializes it
 * and parses it back to compare the exact markup.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

class XMLObjectTest {

	@Test
	void buildQueryAndParseBack() throws Exception {
		XMLObject xml = new XMLObject();
		Node b = xml.createPath("a/b");
		assertEquals("/a/b", xml.getPath(b));
		// The "<" reads back unchanged.
		xml.addValue("/a/b", "name", "x<y");
		assertTrue(xml.addValues("/a/list", "item", List.of("1", "2")));
		assertEquals("x<y", xml.getNodeText("/a/b/name"));
		assertEquals(Set.of("1", "2"), xml.getValues("/a/list", "item"));
		xml.addAttribute("/a/b", "id", "7");
		assertEquals("7", xml.getAttribute("/a/b", "id"));
		xml.updateValue("/a/b", "name", "z");
		assertEquals("z", xml.getNodeText("/a/b/name"));
		// An empty value removes the child, and the next call adds a child that was missing.
		xml.updateValue("/a/b", "name", "");
		assertNull(xml.getNode("/a/b/name"));
		xml.updateValue("/a/b", "note", "new");
		xml.remove("/a/list");
		XMLObject back = new XMLObject(xml.toString());
		// Built content sits under a root element, text is written as CDATA, and the removed list
		// leaves nothing behind.
		assertEquals("<root><a><b id=\"7\"><note><![CDATA[new]]></note></b></a></root>", back.toString(""));
		// paths start at the root element, past what comes before it
		assertEquals("1", new XMLObject("<?xml-stylesheet href=\"a.xsl\"?><r><a>1</a></r>").getNodeText("/a"));
	}
}
