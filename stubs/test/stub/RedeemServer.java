/*
 * Stand-in for the redeem server: a JDK HttpServer on loopback, at the port and path of REDEEM_URL.
 * It answers "1" the first time a code is redeemed and "0" for a used or empty code, and keeps the
 * form of each request.
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RedeemServer {
	public static final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();
	private static final Set<String> used = new HashSet<String>();
	private static HttpServer server;

	public static synchronized void start(String redeem_url) throws IOException {
		if(server != null){
			return;
		}
		URI uri = URI.create(redeem_url);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
		server.createContext(uri.getPath(), exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for(String pair : body.split("&")){
				String[] key_value = pair.split("=", 2);
				if(key_value.length == 2){
					form.put(URLDecoder.decode(key_value[0], StandardCharsets.UTF_8), URLDecoder.decode(key_value[1], StandardCharsets.UTF_8));
				}
			}
			requests.add(form);
			String code = form.getOrDefault("code", "");
			byte[] answer = (!code.isEmpty() && used.add(code) ? "1" : "0").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}
}
