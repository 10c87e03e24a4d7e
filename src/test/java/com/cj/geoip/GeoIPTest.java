/*
 * Tests GeoIP's caching, fetching and parsing against an in-process HttpServer that GeoIP uses as
 * its proxy. The static fields are shared between the test thread and the server's handler thread:
 * serve sets the content type and body of every later reply, and hits counts requests. A test can
 * tell a cache hit from a fetch by comparing hits before and after a call. Each test uses its own
 * 10.0.x.* addresses so that entries cached by one test do not affect another.
 */
package com.cj.geoip;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class GeoIPTest {

	/**
	 * Has both coordinate elements, which give latitude 51.5 and longitude -0.1 in the tests.
	 */
	static final String BOTH = "<r><lookup_latitude2>51.5</lookup_latitude2><lookup_longitude2>-0.1</lookup_longitude2></r>";
	/**
	 * These are volatile so that the handler thread sees values written by serve.
	 */
	static volatile String type = "text/xml";
	static volatile String reply = BOTH;
	static volatile int hits = 0;
	static HttpServer server;

	/**
	 * The one GeoIP of this JVM, created with its proxy at a server in this test that answers
	 * every lookup with reply.
	 */
	static synchronized GeoIP geo() throws IOException {
		// The server is created only once. Port 0 lets the system choose a free port, which port()
		// reads back.
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// Any path under /xml/ gets status 200 with the current reply and type, and its length
			// is sent up front.
			server.createContext("/xml/", ex -> {
				hits++;
				byte[] b = reply.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, b.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(b);
				}
			});
			server.start();
		}
		return GeoIP.getInstance("127.0.0.1", port());
	}

	static String port() {
		return String.valueOf(server.getAddress().getPort());
	}

	static void serve(String contentType, String xml) {
		type = contentType;
		reply = xml;
	}

	@Test
	public void getInfoCachesFoundAndFetchesFailedAgain() throws Exception {
		GeoIP geo = geo();
		serve("text/xml", BOTH);
		GeoIPBean b = geo.getInfo("10.0.1.1");
		assertTrue(b.getStatus());
		assertEquals("10.0.1.1", b.getIP());
		assertEquals(51.5, b.getLatitude(), 0);
		assertEquals(-0.1, b.getLongitude(), 0);
		// The same object and an unchanged count show that the second lookup came from the cache.
		int before = hits;
		assertSame(b, geo.getInfo("10.0.1.1"));
		assertEquals(before, hits);

		// The HTML reply is expected to give a bean with status false. The next lookup of the same
		// address succeeds, so the failure was not cached; before + 2 counts those two fetches.
		serve("text/html", "<html><body>Not found</body>");
		b = geo.getInfo("10.0.1.2");
		assertFalse(b.getStatus());
		assertEquals("10.0.1.2", b.getIP());
		serve("text/xml", BOTH);
		assertTrue(geo.getInfo("10.0.1.2").getStatus());
		assertEquals(before + 2, hits);
	}

	@Test
	public void failedFetchIsNullAndNotCached() throws Exception {
		GeoIP geo = geo();
		serve("text/xml", BOTH);
		assertEquals(BOTH, geo.getXml("10.0.2.1"));
		// The body is still valid XML, so the null result comes from the image/png content type
		// alone.
		serve("image/png", BOTH);
		assertNull(geo.getXml("10.0.2.1"));
		assertFalse(geo.getInfo("10.0.2.1").getStatus());
		serve("text/xml", BOTH);
		assertTrue(geo.getInfo("10.0.2.1").getStatus());
	}

	@Test
	public void addInfoAnswersWithoutTheService() throws Exception {
		GeoIP geo = geo();
		// The preloaded entry is answered with no request, so hits stays the same.
		geo.addInfo("10.0.3.1", 1.5, -2.5);
		int before = hits;
		GeoIPBean b = geo.getInfo("10.0.3.1");
		assertTrue(b.getStatus());
		assertEquals(1.5, b.getLatitude(), 0);
		assertEquals(-2.5, b.getLongitude(), 0);
		assertEquals(before, hits);
	}

	@Test
	public void parseXmlNeedsBothCoordinates() throws Exception {
		GeoIP geo = geo();
		assertTrue(geo.parseXml(BOTH, "1.2.3.4").getStatus());
		// Latitude 12.25 is kept, but status is false because "x" is not a number.
		GeoIPBean b = geo.parseXml("<r><lookup_latitude2>12.25</lookup_latitude2><lookup_longitude2>x</lookup_longitude2></r>", "1.2.3.4");
		assertFalse(b.getStatus());
		assertEquals(12.25, b.getLatitude(), 0);
		// With no coordinate elements, status is false but the IP is still set.
		b = geo.parseXml("<html><body>Not found</body>", "9.9.9.9");
		assertFalse(b.getStatus());
		assertEquals("9.9.9.9", b.getIP());
	}
}
