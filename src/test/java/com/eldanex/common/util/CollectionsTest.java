/*
 * Covers the set operations of the project's Collections class, its text-to-collection parsers,
 * and sorting ItemBeans by a property or by name.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CollectionsTest {

	@Test
	void setOperations() {
		List<Integer> a = List.of(1, 2, 2, 3);
		List<Integer> b = List.of(2, 4);
		// The union is compared as a set, so its order and any repeated 2 do not matter.
		assertEquals(Set.of(1, 2, 3, 4), new HashSet<Object>(Collections.union(a, b)));
		assertEquals(Set.of(2), Collections.intersect(a, b));
		// The second list minus the first: [1, 2, 2, 3] without 2 and 4 gives [1, 3], a List in
		// the first list's order.
		assertEquals(List.of(1, 3), Collections.subtract(b, a));
		// Elements in only one of the two lists: 1 and 3 from the first, 4 from the second.
		assertEquals(Set.of(1, 3, 4), new HashSet<Object>(Collections.getNonOverlapping(a, b)));
	}

	@Test
	void textForms() {
		assertEquals("a, b", Collections.collectionToCSV(List.of("a", "b")));
		// Spaces around items are trimmed and the trailing comma adds no empty item.
		assertEquals(List.of("a", "b"), Collections.CSVToCollection("a, b,"));
		// The braces are stripped and "c", having no "=", is left out.
		assertEquals(Map.of("a", "1", "b", "2"), Collections.stringToMap("{a=1, b=2, c}", ",", "="));
		// Each pair splits at its first "=", so "q=a=b" keeps "a=b"; the trailing "&" adds
		// nothing.
		assertEquals(Map.of("q", "a=b", "n", "1"), Collections.paramsToMap("q=a=b&n=1&", "&", "="));
	}

	private static ItemBean bean(String name, int size) {
		ItemBean bean = new ItemBean(name, "CONTENT");
		bean.setProperty("SIZE", size);
		return bean;
	}

	private static String names(List<ItemBean> beans) {
		return beans.stream().map(ItemBean::getName).collect(Collectors.joining());
	}

	@Test
	void beansSorted() {
		List<ItemBean> beans = new ArrayList<ItemBean>(List.of(bean("b", 20), bean("c", 3), bean("a", 100)));
		Collections.sortBeansByProperty(beans, "SIZE", true);
		// True sorts ascending by number: 3, 20, 100. Sorted as text, "100" would come first.
		assertEquals("cba", names(beans));
		Collections.sortBeansByProperty(beans, "SIZE", false);
		assertEquals("abc", names(beans));
		Collections.sortBeansByProperty(beans, "NAME", false);
		assertEquals("cba", names(beans));
		Collections.sortBeansByName(beans);
		assertEquals("abc", names(beans));
		// equal sizes compare as equal, so they keep their order both ways
		List<ItemBean> many = new ArrayList<ItemBean>();
		String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMN";
		for (int i = 0; i < letters.length(); i++)
			many.add(bean(letters.substring(i, i + 1), i % 2));
		Collections.sortBeansByProperty(many, "SIZE", true);
		assertEquals("acegikmoqsuwyACEGIKMbdfhjlnprtvxzBDFHJLN", names(many));
		Collections.sortBeansByProperty(many, "SIZE", false);
		assertEquals("bdfhjlnprtvxzBDFHJLNacegikmoqsuwyACEGIKM", names(many));
	}
}
