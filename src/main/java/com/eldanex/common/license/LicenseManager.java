/*
 * Loads named licenses from an XML resource into a map keyed by license name, then links
 * applications to them through site licenses registered at run time. setSiteLicense records which
 * system license an application uses, along with its site license. allowCounter adds a requested
 * amount to the site license's counter and compares the sum with the system license's counter.
 * init must run before getInstance. load can be called again to reread the file; that clears the
 * system licenses but keeps the assignments and site licenses.
 */
package com.eldanex.common.license;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
* <license>
*     <licensename name="personal" default="true">
*          <denyaction name="sso"/>
*          <denyaction name=""/>
*          <counter name="maxaccounts" value="#"/>
*          <counter name="maxemails" value="#"/>
*          <counter name="maxflows" value="#"/>
*     </licensename>
* </license>
*/
public class LicenseManager {
	private static LicenseManager instance;
	private Map<String, License> licenses = new HashMap<String, License>();
	/**
	 * Application name to system license name; filled only by setSiteLicense.
	 */
	private Map<String, String> assignments = Collections.synchronizedMap(new HashMap<String, String>());
	private Map<String, SiteLicense> siteLicenses = Collections.synchronizedMap(new HashMap<String, SiteLicense>());
	private String licenseFile;


	public static void init(String licenseFile) {
		instance = new LicenseManager(licenseFile);
	}
	
	public static LicenseManager getInstance() {
		if (instance == null)
			throw new RuntimeException("Call init with license file");
		else
			return instance;
	}
	
	private LicenseManager(String file) {
		this.licenseFile = file;
		load();
	}

	public void load() {
		// Cleared first, so licenses removed from the file disappear on reload.
		licenses.clear();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream input = LicenseManager.class.getResourceAsStream(licenseFile);
			Document doc = db.parse(input);
			Element rootNode = doc.getDocumentElement();
			NodeList licenses = rootNode.getChildNodes();
			for (int i=0; i<licenses.getLength(); i++) {
				Node licNode = licenses.item(i);
				if (licNode.getNodeType() == Node.ELEMENT_NODE) {
					// Each license is read inside its own try, so a bad entry, such as a
					// non-numeric counter value, skips only that license and the others still
					// load.
					try {
						Element lic = (Element) licNode;
						// getElementsByTagName searches all descendants, not only direct children,
						// so nested denyaction elements count too.
						NodeList deniedActions = lic.getElementsByTagName("denyaction");
						Set<String> deniedActionSet = new HashSet<String>();
						for (int j=0; j<deniedActions.getLength(); j++) {
							Node denyActionNode = deniedActions.item(j);
							if (denyActionNode.getNodeType() == Node.ELEMENT_NODE) {
								Element denyAction = (Element) denyActionNode;
								deniedActionSet.add(denyAction.getAttribute("name"));
							}
						}
						
						String licenseName = lic.getAttribute("name");
						boolean isDefault = false;
						try {
							// parseBoolean gives true only for "true" in any case; anything else,
							// including a missing attribute, gives false.
							isDefault = Boolean.parseBoolean(lic.getAttribute("default"));
						}
						catch (Exception e) {
						}
						
						License license = new License(licenseName, deniedActionSet, isDefault); 
						NodeList counters = lic.getElementsByTagName("counter");
						for (int j=0; j<counters.getLength(); j++) {
							Node counterNode = counters.item(j);
							if (counterNode.getNodeType() == Node.ELEMENT_NODE) {
								Element counter = (Element) counterNode;
								// Counters start from their file values through incrementCounter,
								// which creates each one. A repeated name adds up, so two maxflows
								// counters with values 5 and 3 give 8.
								license.incrementCounter(counter.getAttribute("name"), Long.parseLong(counter.getAttribute("value")));
							}
						}
						// Keyed by the name attribute, so a later license with the same name
						// replaces an earlier one.
						this.licenses.put(licenseName, license);
					}
					catch (Exception e) {
					}
				}
			}
		}
		catch (Exception e) {
		}
	}
	
	public License getSystemLicense(String name) {
		return licenses.get(name);
	}
	
	/**
	 * HashMap iteration order is unspecified, so if several licenses are marked default, any one
	 * of them may be returned; null when none is.
	 */
	public License getDefaultSystemLicense() {
		Iterator<License> itr = licenses.values().iterator();
		License lic = null;
		while (itr.hasNext()) {
			License l = itr.next();
			if (l.isDefault) {
				lic = l;
				break;
			}
		}
		return lic;
	}

	/**
	 * Returns null for an application with no site license, because the lookup then uses a null
	 * key.
	 */
	public License getAssignedLicense(String appName) {
		return licenses.get(assignments.get(appName));
	}

	public SiteLicense getSiteLicense(String appName) {
		return siteLicenses.get(appName);
	}
	
	public void setSiteLicense(SiteLicense siteLicense) {
		assignments.put(siteLicense.appName, siteLicense.licName);
		siteLicenses.put(siteLicense.appName, siteLicense);
	}
	
	/**
	 * Requires setSiteLicense to have run for appName. Counters missing on either side read as 0.
	 * With a system count of 10 and a site count of 7, asking for 3 passes (10 <= 10) and asking
	 * for 4 fails.
	 */
	public boolean allowCounter(String appName, String counterName, long value) {
		License systemLicense = licenses.get(assignments.get(appName));
		long systemLicenseCount = systemLicense.getCounter(counterName);
		SiteLicense siteLicense = siteLicenses.get(appName);
		long siteLicenseCount = siteLicense.getCounter(counterName);
		boolean allowCount = false;
		if ((value + siteLicenseCount) <= systemLicenseCount)
			allowCount = true;
		return allowCount;
	}

	public boolean allowAction(String appName, String action) {
		License systemLicense = licenses.get(assignments.get(appName));
		// Only the system license's denied set is checked; the site license's own set is not
		// consulted.
		return systemLicense.allowAction(action);
	}
	
	public static void main(String[] args) {
		LicenseManager.getInstance();
	}
	
}
