/*
 * Loads a permissions XML resource into a static nested map from application, resource and action
 * to the role names allowed, then answers whether a user's roles may perform an action. init must
 * run before getInstance, which otherwise throws. init parses the file in the private constructor,
 * and hasPermission only reads the map afterwards. Application, resource and action names are
 * lowercased both when stored and when looked up, so they match in any case, but role names keep
 * their case.
 */
package com.eldanex.common.license;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
* <permissions>
*     <appname>
*          <resourcename>
*               <permission action="view" role="admin,user"/>
*               <permission action="all" role="admin"/>
*          </resourcename>
*     </appname>
* </permissions>
*/

public class ApplicationPermissionManager {
	/**
	 * Static, so a second init adds its entries to those of the first instead of replacing them:
	 * the constructor never clears this map and merges into existing keys.
	 */
	private static Map<String, Map<String, Map<String, Set<String>>>> permissions = new HashMap<String, Map<String, Map<String, Set<String>>>>(); // Map<appName, Map<resource, Map<actionname, Set<rolenames>>>
	private static ApplicationPermissionManager instance;
	
	public static void init(String permsFile) {
		instance = new ApplicationPermissionManager(permsFile);
	}
	
	public static ApplicationPermissionManager getInstance() {
		if (instance == null)
			throw new RuntimeException("Call init with perms file");
		else
			return instance;
	}
	
	/**
	 * Walks three element levels below the root: each child element is an application, its
	 * children are resources, and their children are permission elements. The ELEMENT_NODE checks
	 * skip text and comment nodes.
	 */
	private ApplicationPermissionManager(String permsFile) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The path is resolved as a classpath resource relative to this class's package unless
			// it starts with a slash.
			InputStream in = getClass().getResourceAsStream(permsFile);
			Document doc = db.parse(in);
			Element rootNode = doc.getDocumentElement();
			NodeList appNodes = rootNode.getChildNodes();
			for (int i=0; i<appNodes.getLength(); i++) {
				Node appNode = appNodes.item(i);
				if (appNode.getNodeType() == Node.ELEMENT_NODE) {
					if (!permissions.containsKey(appNode.getNodeName().toLowerCase()))
						permissions.put(appNode.getNodeName().toLowerCase(), new HashMap<String, Map<String, Set<String>>>());
					Map<String, Map<String, Set<String>>> resourceNodes = permissions.get(appNode.getNodeName().toLowerCase());
					NodeList resources = appNode.getChildNodes();
					for (int j=0; j<resources.getLength(); j++) {
						Node resourceNode = resources.item(j);
						if (resourceNode.getNodeType() == Node.ELEMENT_NODE) {
							if (!resourceNodes.containsKey(resourceNode.getNodeName().toLowerCase()))
								resourceNodes.put(resourceNode.getNodeName().toLowerCase(), new HashMap<String, Set<String>>());
							Map<String, Set<String>> roles = resourceNodes.get(resourceNode.getNodeName().toLowerCase());
							NodeList permNodes = resourceNode.getChildNodes();
							for (int k=0; k<permNodes.getLength(); k++) {
								Node permNode = permNodes.item(k);
								if (permNode.getNodeType() == Node.ELEMENT_NODE) {
									Element permElem = (Element) permNode;
									// Repeated permission elements for the same action merge their
									// roles into one set rather than overwriting it.
									Set<String> set = roles.get(permElem.getAttribute("action").toLowerCase());
									if (set == null) {
										set = new HashSet<String>();
										roles.put(permElem.getAttribute("action").toLowerCase(), set);
									}
									// Roles are split on commas only, so "admin, user" stores
									// "admin" and " user", with the leading space kept.
									StringTokenizer st = new StringTokenizer(permElem.getAttribute("role"), ",");
									while (st.hasMoreTokens()) {
										set.add(st.nextToken());
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * An application with no entry is allowed. A known application with an unknown resource is
	 * denied. For a known resource, the action's own roles are used if it is listed; otherwise the
	 * "all" roles are used. Sharing just one role is enough. For example, with view listing
	 * admin,user and all listing admin, user may view but not delete, and admin may do both.
	 */
	public boolean hasPermission(String appName, String resourceName, String actionName, Set<String> rolesForUser) {
		boolean allow = false;
		appName = appName.toLowerCase();
		resourceName = resourceName.toLowerCase();
		actionName = actionName.toLowerCase();
		if (permissions.containsKey(appName)) {
			Map<String, Map<String, Set<String>>> resourceNodes = permissions.get(appName);
			if (resourceNodes.containsKey(resourceName)) {
				Map<String, Set<String>> perms = resourceNodes.get(resourceName);
				// When the action has its own entry, "all" is never consulted, so a role listed
				// only under "all" is refused for that action.
				if (perms.containsKey(actionName)) {
					Set<String> rolesForResource = perms.get(actionName);
					for (String role : rolesForResource) {
						// Role comparison is case-sensitive, unlike the names above.
						if (rolesForUser.contains(role)) {
							allow = true;
							break;
						}
					}
				}
				else {
					// Check for "all"
					Set<String> rolesForAll = perms.get("all");
					if (rolesForAll != null) {
						for (String role : rolesForAll) {
							if (rolesForUser.contains(role)) {
								allow = true;
								break;
							}
						}
					}
				}
			}
			else
				return false;
		}
		else
			allow = true;
		return allow;
	}
	
	public static void main(String[] args) {
		ApplicationPermissionManager.getInstance();
	}
}
