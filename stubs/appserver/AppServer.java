/*
 * Stand-in for the game's app server, which turns a 360 access token into the player's 360 user
 * info. It knows the tokens in stubs/appserver/users.properties (token=id,name,avatar).
 * Run from the project's root: java stubs/appserver/AppServer.java [port] (18360 by default).
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class AppServer {
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18360);
	}

	public static HttpServer start(int port) throws IOException {
		final Properties users = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/appserver/users.properties"), StandardCharsets.UTF_8)) {
			users.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/user_info", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String user = users.getProperty(param(exchange.getRequestURI().getRawQuery(), "token"));
				String answer;
				if (user == null) {
					answer = "{\"error_code\":4010201,\"error\":\"access token is not valid\"}";
				} else {
					String[] field = user.split(",", 3);
					answer = "{\"error_code\":0,\"data\":{\"id\":\"" + field[0] + "\",\"name\":\"" + field[1] + "\",\"avatar\":\"" + field[2] + "\"}}";
				}
				byte[] body = answer.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
		System.out.println("app server on http://localhost:" + port + "/user_info");
		return server;
	}

	private static String param(String query, String name) {
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return "";
	}
}
