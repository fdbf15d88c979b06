/*
 * A license tied to one application that names the system license it uses and carries a key
 * string; its denied set and counters start empty.
 */
package com.eldanex.common.license;

public class SiteLicense extends License {
	public String appName;
	public String licName;
	public String encryptionKey;
	
	public SiteLicense(String appName, String licName, String encryptionKey) {
		super(licName);
		this.appName = appName;
		this.licName = licName;
		this.encryptionKey = encryptionKey;
	}
}
