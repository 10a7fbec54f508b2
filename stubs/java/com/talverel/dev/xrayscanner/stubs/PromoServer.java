/*
 * Stand-in for the promotion server (the real one can't be had): a small HTTP server on this
 * machine. Each list path answers {"data":[{"app_name","package_name","app_icon"}]} built from the
 * apps that it was given, in that order, and each given icon file is served under /icons/.
 */
package com.talverel.dev.xrayscanner.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoServer {
	private final HttpServer server;
	private final Map<String, JSONArray> lists = new ConcurrentHashMap<>();
	private final Map<String, File> icons = new ConcurrentHashMap<>();

	/** Starts on a free port of the loopback address. */
	public PromoServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** This server's address with the path of the given url, whose list starts empty. */
	public String listUrl(String url) {
		String path = URI.create(url).getPath();
		lists.putIfAbsent(path, new JSONArray());
		return base() + path;
	}

	/** Adds an app to the list at the path of the given url, with the icon file served for it. */
	public void add(String url, String appName, String pakageName, File icon) throws JSONException {
		String iconPath = "/icons/" + icon.getName();
		icons.put(iconPath, icon);
		JSONObject app = new JSONObject().put("app_name", appName).put("package_name", pakageName)
				.put("app_icon", base() + iconPath);
		lists.computeIfAbsent(URI.create(url).getPath(), path -> new JSONArray()).put(app);
	}

	/** Adds the apps of a tab-separated file: list path, name, package, icon file beside it. */
	public void load(File file) throws IOException, JSONException {
		for (String line : Files.readAllLines(file.toPath())) {
			String[] field = line.split("\t");
			if (!line.startsWith("#") && field.length == 4) {
				add(field[0], field[1], field[2], new File(file.getParentFile(), field[3]));
			}
		}
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (lists.containsKey(path)) {
			body = new JSONObject(Map.of("data", lists.get(path))).toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		} else if (icons.containsKey(path)) {
			body = Files.readAllBytes(icons.get(path).toPath());
			exchange.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
