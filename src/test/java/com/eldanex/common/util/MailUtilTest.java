package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * Runs dnsmasq on 127.0.0.1 for the made-up zone "test": mail.test has an MX record, nomx.test
 * only an address.
 */
class MailUtilTest {

	@Test
	void domainsWithMxRecordsAreValid() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Process dns = new ProcessBuilder("/usr/sbin/dnsmasq", "--keep-in-foreground", "--conf-file=/dev/null", "--no-resolv", "--no-hosts", "--pid-file=",
				"--listen-address=127.0.0.1", "--bind-interfaces", "--port=" + port, "--local=/test/",
				"--mx-host=mail.test,mx.mail.test,10", "--host-record=nomx.test,127.0.0.2").inheritIO().start();
		try {
			Thread.sleep(500);
			System.setProperty("java.naming.provider.url", "dns://127.0.0.1:" + port);
			assertTrue(MailUtil.isValidEMailDomain("ann@mail.test"));
			assertFalse(MailUtil.isValidEMailDomain("bob@nomx.test"));
			assertFalse(MailUtil.isValidEMailDomain("cy@unknown.test"));
		} finally {
			dns.destroy();
			dns.waitFor();
		}
		// with the server gone, the second answer comes from MailUtil's cache
		assertTrue(MailUtil.isValidEMailDomain("dee@mail.test"));
	}
}
