/* Stand-in for the market API that UpdateAlertTask asks: an HTTP server on loopback answering
 * /api/market?app=<package> from the listings it was given, 404 for any other package.
 * Run: java -cp target/classes market.MarketServer <port> [<package> <version> <whatsNew>]... */
package market;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class MarketServer {
	private final Map<String, String> listings = new HashMap<String, String>();
	private final HttpServer server;

	public MarketServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/market", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String body = query == null ? null : listings.get(query
					.replaceFirst("^app=", ""));
			byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
			exchange.sendResponseHeaders(body == null ? 404 : 200,
					bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	public void list(String app, String version, String whatsNew) {
		listings.put(app, "{\"version\":" + quote(version)
				+ ",\"dialog\":{\"wbody\":" + quote(whatsNew) + "}}");
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/* Address to put in UpdateAlertTask.marketApi */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/api/market?app=";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		MarketServer market = new MarketServer(Integer.parseInt(args[0]));
		for (int i = 1; i + 2 < args.length; i += 3)
			market.list(args[i], args[i + 1], args[i + 2]);
		System.out.println(market.address());
	}
}
