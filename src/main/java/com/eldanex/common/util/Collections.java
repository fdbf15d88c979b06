/*
 * Static helpers for collection set arithmetic, CSV and key=value text conversion, and sorting
 * ItemBean lists. union, intersect and getNonOverlapping copy into hash sets, so their results
 * drop duplicates and lose order; subtract keeps the order and duplicates of its second argument.
 * mapToString and stringToMap form a rough pair: text written by one can be read back by the other
 * with separators "," and "=".
 */
package com.eldanex.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Collections {
  /**
   * return collections with the contents of the first removed from the second
   * @param c
   * @param from
   * @return
   */
  public static Collection subtract(Collection c, Collection from) {
    // Every element equal to any element of c is removed and the rest keep from's order; e.g.
    // subtract([2], [1, 2, 2, 3]) gives [1, 3].
    Collection result = new ArrayList(from);

    result.removeAll(c);

    return result;
  }

  /**
   * Get non overlapping items for the collections
   * @param c
   * @param c2
   * @return
   */
  public static Collection getNonOverlapping(Collection c, Collection c2) {
    // Union minus intersection: c=[1, 2] and c2=[2, 3] give [1, 3], in hash order.
    Collection u = Collections.union(c, c2);
    Collection i = Collections.intersect(c, c2);

    u.removeAll(i);

    return u;
  }

  /**
   * computes the union of two collections (order is not retained)
   * @param c   first collection
   * @param c2  second collection
   * @return union of both collections
   */
  public static Collection union(Collection c, Collection c2) {
    HashSet sc = new HashSet(c);

    sc.addAll(new HashSet(c2));

    return new ArrayList(sc);
  }

  public static Set intersect(Collection c, Collection c2) {
    HashSet sc = new HashSet(c);

    sc.retainAll(new HashSet(c2));

    return sc;
  }

  /**
   * print items in a set in comma separated format
   * @param c
   * @return
   */
  public static String collectionToCSV(Collection c) {
    StringBuilder b = new StringBuilder();
    Iterator it = c.iterator();
    String separator = ", ";

    while (it.hasNext()) {
      b.append(it.next());

      // The separator goes only between elements, so an empty collection gives an empty string.
      if (it.hasNext()) {
        b.append(separator);
      }
    }

    return b.toString();
  }

  /**
   * read a comma delimited string into a collections
   * @param s
   * @return
   */
  public static Collection<String> CSVToCollection(String s) {
    Collection<String> result = new LinkedList<String>();

    // String.split drops trailing empty pieces but keeps inner ones, so "a, b,,c," gives [a, b,
    // "", c], and an empty string gives one empty item.
    for (String item : s.split(",")) {
      result.add(item.trim());
    }

    return result;
  }

  public static void sortBeansByProperty(List<ItemBean> items, final String propertyName,
                                         boolean ascending) {
    if (ascending) {
      java.util.Collections.sort(items, new Comparator() {
        @Override
        public int compare(Object obj0, Object obj1) {
          ItemBean item0 = (ItemBean) obj0;
          ItemBean item1 = (ItemBean) obj1;

          // The comparison kind is picked from item0's value alone. Numbers of any Number type are
          // compared as doubles, and a missing property falls through to comparing the beans'
          // toString text.
          if (item0.getProperty(propertyName) instanceof String) {
            return item0.getProperty(propertyName).toString().compareTo(item1.getProperty(propertyName).toString());
          }

          if (item0.getProperty(propertyName) instanceof Date) {
            return ((Date) item0.getProperty(propertyName)).compareTo((Date) item1.getProperty(propertyName));
          }

          if (item0.getProperty(propertyName) instanceof Number) {
            return Double.compare(((Number) item0.getProperty(propertyName)).doubleValue(), ((Number) item1.getProperty(propertyName)).doubleValue());
          }

          return item0.toString().compareTo(item1.toString());
        }
      });
    } else {
      java.util.Collections.sort(items, new Comparator() {
        private int compareBeans(ItemBean item0, ItemBean item1) {
          // Same rules as the ascending branch with the operands swapped; here any failure, such
          // as mixed value types, counts the pair as equal.
          try {
            if (item0.getProperty(propertyName) instanceof String) {
              return item1.getProperty(propertyName).toString().compareTo(item0.getProperty(propertyName).toString());
            }

            if (item0.getProperty(propertyName) instanceof Date) {
              return ((Date) item1.getProperty(propertyName)).compareTo((Date) item0.getProperty(propertyName));
            }

            if (item0.getProperty(propertyName) instanceof Number) {
              return Double.compare(((Number) item1.getProperty(propertyName)).doubleValue(), ((Number) item0.getProperty(propertyName)).doubleValue());
            }

            return item1.toString().compareTo(item0.toString());
          } catch (Exception e) {
            return 0;
          }
        }

        @Override
        public int compare(Object obj0, Object obj1) {
          return compareBeans((ItemBean) obj0, (ItemBean) obj1);
        }
      });
    }
  }

  public static void sortBeansByName(List<ItemBean> items) {
    java.util.Collections.sort(items, new Comparator() {
      @Override
      public int compare(Object obj0, Object obj1) {
        ItemBean item0 = (ItemBean) obj0;
        ItemBean item1 = (ItemBean) obj1;

        return item0.getName().compareTo(item1.getName());
      }
    });
  }

  /**
   * print a map in  key=value CSV format
   * @param map
   * @return
   */
  public static String mapToString(Map<String, String> map) {
    StringBuilder b = new StringBuilder();

    for (String key : map.keySet()) {
      b.append(key);

      String v = map.get(key);

      // Each pair ends with a comma, the last one included, and a null value is written empty, so
      // {a=1, b=null} gives "a=1,b=,".
      if (v == null || v.length() <= 0) {
        v = "";
      }

      b.append("=");
      b.append(v);
      b.append(",");
    }

    return b.toString();
  }

  /**
   * parse a key=value string into a map
   * @param str
   * @param separator
   * @param keyValueSeparator
   * @return
   */
  public static Map<String, String> stringToMap(String str, String separator, String keyValueSeparator) {
    // Braces are stripped so a Map.toString result such as "{a=1, b=2}" can be parsed directly.
    str = str.replaceAll("\\{", "").replaceAll("\\}", "");

    // Both separators are regular expressions for String.split, and the TreeMap returns keys in
    // sorted order.
    String[] vps = str.split(separator);
    Map<String, String> map = new TreeMap<String, String>();

    for (String vp : vps) {
      try {
        if (vp.length() > 0) {
          // A pair without the key-value separator has no kvs[1] and is skipped through the catch.
          // With more than one separator, only the part before the second is kept, so "a=b=c" maps
          // a to b. A repeated key keeps its last value.
          String[] kvs = vp.split(keyValueSeparator);

          map.put(kvs[0].trim(), kvs[1].trim());
        }
      } catch (Exception e) {
      }
    }

    return map;
  }

  /**
   * parse a key value request parameter string into a map
   * @param str
   * @param separator
   * @param keyValueSeparator
   * @return
   */
  public static Map<String, String> paramsToMap(String str, String separator, String keyValueSeparator) {
    String[] vps = str.split(separator);
    Map<String, String> map = new TreeMap<String, String>();

    for (String vp : vps) {
      try {
        if (vp.length() <= 0) {
          continue;
        }

        // The limit of 2 keeps further separators in the value, so "q=a=b" maps q to "a=b"; a
        // piece such as "flag" with no separator is skipped.
        String[] kvs = vp.trim().split(keyValueSeparator, 2);

        map.put(kvs[0].trim(), kvs[1].trim());
      } catch (Exception e) {
      }
    }

    return map;
  }
}
