/*
 * Each test starts Jetty on a free local port with the webapp under src/main/webapp. It sends one
 * GET to /RUserService with a user name and an encrypted database password, then reads the body.
 * "OK" comes with a written userconfig.csv in the user's home; the tests check both the answer and
 * whether that file exists.
 */
package org.cytato.dataanalysis.ruserservice;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** RUserService through its web.xml in Jetty, with the users' homes in a temp folder. */
public class RUserServiceTest {

	// "password" encrypted with: openssl enc -aes-128-ecb -K 000102030405060708090a0b0c0d0e0f -base64
	private static final String PASSWORD = "wgyRPBoZm+SwYtwQURkJaQ==";

	@Rule
	public TemporaryFolder homes = new TemporaryFolder();
	private Server server;
	private File alice;

	@Before
	public void start() throws Exception {
		// Set before any request, since each request's password must decrypt with this key.
		System.setProperty("encryption.key", "000102030405060708090a0b0c0d0e0f");
		alice = homes.newFolder("alice");
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the connector pick a free port; request reads the bound port back through
		// getLocalPort.
		connector.setPort(0);
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		server.setHandler(webapp);
		server.start();
		// after start, as web.xml's value is read in at start
		webapp.setInitParameter("usersHome", homes.getRoot().getPath());
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private String request(String username, String password) throws Exception {
		// Both values are URL-encoded, because the base64 password's "+" and "=" would otherwise
		// be misread in a query string.
		String query = "username=" + URLEncoder.encode(username, "UTF-8") + "&tableName=table&userTableName=usertable&fields=fields"
				+ "&databaseAddress=address&databaseName=dbname&databaseUsername=dbuser&databasePassword=" + URLEncoder.encode(password, "UTF-8");
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/RUserService?" + query).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void writesTheUserConfiguration() throws Exception {
		assertEquals("OK", request("alice", PASSWORD));
		// One semicolon-separated line holds the fields in query order, ending with the decrypted
		// password.
		assertEquals(Collections.singletonList("table;usertable;fields;address;dbname;dbuser;password"),
				Files.readAllLines(new File(alice, "userconfig.csv").toPath()));
	}

	@Test
	public void refusesAUserNameOutsideTheAllowedSet() throws Exception {
		// the path would lead to alice's home
		assertEquals("KO", request("./alice", PASSWORD));
		assertFalse(new File(alice, "userconfig.csv").exists());
	}

	@Test
	public void writesNothingWhenThePasswordDoesNotDecrypt() throws Exception {
		// Any answer but OK is accepted; the check that matters is that no file is written.
		assertNotEquals("OK", request("alice", "notencrypted"));
		assertFalse(new File(alice, "userconfig.csv").exists());
	}
}
