package com.obvadex.union.server;

import android.text.TextUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/** Stand-in for the union server's login check: POST /verify passes a user with a name and a token. */
public class VerifyServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/verify", exchange -> {
			Map<String, Object> answer = new HashMap<String, Object>();
			for (String pair : new Scanner(exchange.getRequestBody(), "UTF-8").next().split("&")) {
				int eq = pair.indexOf('=');
				answer.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			boolean ok = !TextUtils.isEmpty((String) answer.remove("token")) && !TextUtils.isEmpty((String) answer.get("username"));
			answer.put("success", ok);
			if (!ok) {
				answer.put("msg", "username and token are required");
			}
			byte[] body = new JSONObject(answer).toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
