package com.eldanex.common.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Looks up MX records through the JDK's JNDI DNS provider and caches results per domain in static
 * sets.
 */
public class MailUtil {
	/** JNDI environment */
	private final static Hashtable env = new Hashtable();
	private static DirContext dirContext;
	private static Collection<String> validDomains;
	private static Collection<String> invalidDomains;
	static {
		env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
		try {
			dirContext = new InitialDirContext(env);
		} catch (Exception le) {
			// Do nothing
		}
		validDomains = new HashSet<String>();
		invalidDomains = new HashSet<String>();
	}

	/**
	 * <p>
	 * Checks if the domain of the given e-mail address has MX records. This is not guaranteed to work, it is a "best guess". A failed DNS lookup returns false; any other
	 * error returns true. Results are cached per domain.
	 * </p>
	 * 
	 * @param email
	 * 
	 * @return boolean
	 */
	public static boolean isValidEMailDomain(String email) {
		boolean result = false;
		try {
			// The domain is the text after the first '@'. Without an '@' the whole string is used
			// as the domain.
			String domain = email.substring(email.indexOf("@") + 1, email.length());
			if (validDomains.contains(domain))
				result = true;
			else if (invalidDomains.contains(domain))
				result = false;
			else {
				// A domain with no MX attribute, or an empty one, is cached as invalid.
				Attributes attrs = dirContext.getAttributes(domain, new String[] { "MX" });
				Attribute attr = attrs.get("MX");
				if (attr == null)
					result = false;
				else
					result = attr.size() == 0 ? false : true;
				if (result)
					validDomains.add(domain);
				else
					invalidDomains.add(domain);
			}
		} catch (NamingException ne) {
			result = false;
		} catch (Exception e) {
			result = true; // don't report stuff we can't tell
		}
		return result;
	}
}
