/*
 * Stand-in for the XML lookup service that GeoIP.getXml calls (http://www.ippages.com/xml/?ip=IP),
 * which can't be reached from here. It is reached as the HTTP proxy that GeoIP's proxyHost and
 * proxyPort name, and answers from the IPv4 ranges in stubs/ranges.csv.
 * Start it from the project's root: java stubs/LookupServer.java [port]   (default 8089)
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public class LookupServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		List<String> ranges = Files.readAllLines(Paths.get("stubs", "ranges.csv"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/xml/", ex -> {
			String ip = "";
			String query = ex.getRequestURI().getQuery();
			for (String pair : (query == null ? "" : query).split("&"))
				if (pair.startsWith("ip="))
					ip = pair.substring(3);
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><ip_address><lookup_ip>");
			xml.append(ip.replace("&", "&amp;").replace("<", "&lt;")).append("</lookup_ip>");
			long a = toLong(ip);
			for (String line : ranges.subList(1, ranges.size())) {
				String[] f = line.split(",");
				if (a >= 0 && toLong(f[0]) <= a && a <= toLong(f[1])) {
					xml.append("<lookup_latitude2>").append(f[2].trim()).append("</lookup_latitude2>");
					xml.append("<lookup_longitude2>").append(f[3].trim()).append("</lookup_longitude2>");
					break;
				}
			}
			byte[] body = xml.append("</ip_address>").toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/xml");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Lookup stand-in listening on 127.0.0.1:" + port);
	}

	/** The address as a number, or -1 when it isn't a dotted IPv4 address. */
	static long toLong(String ip) {
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4)
			return -1;
		long n = 0;
		for (String p : parts) {
			if (!p.matches("\\d{1,3}") || Integer.parseInt(p) > 255)
				return -1;
			n = n * 256 + Integer.parseInt(p);
		}
		return n;
	}
}
