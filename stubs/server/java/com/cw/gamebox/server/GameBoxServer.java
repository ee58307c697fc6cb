package com.cw.gamebox.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's back end (no real server can be had): one small HTTP server on 127.0.0.1
 * that answers the app's protocols from the in-memory data of {@link ServerData} (loaded from
 * stubs/server/data.json). Each protocol is a handler registered under its path; add more with
 * {@link #register(String, HttpHandler)}. Point the app at it with the system property
 * {@code gamebox.server} = {@link #start(int)}'s result.
 */
public class GameBoxServer {

	private final ServerData data;
	private final Map<String, HttpHandler> handlers = new LinkedHashMap<String, HttpHandler>();
	private HttpServer server;

	public GameBoxServer() {
		this(ServerData.load());
	}

	public GameBoxServer(ServerData data) {
		this.data = data;
		register("/gameapp", new GameAppHandler(data));
		register(ApkFileHandler.PATH, new ApkFileHandler(data));
		register(ImageFileHandler.PATH, new ImageFileHandler());
		ApiHandler.registerAll(this, data);
		register(SocialHandler.PATH, new SocialHandler(data));
		register(PushHandler.PATH, new PushHandler(data));
		register(WebPageHandler.PATH, new WebPageHandler(data));
		register(BillingPageHandler.PATH, new BillingPageHandler());
	}

	public ServerData getData() {
		return data;
	}

	/** Adds or replaces the handler of a path (before or after start). */
	public synchronized void register(String path, HttpHandler handler) {
		if (server != null && handlers.containsKey(path)) {
			server.removeContext(path);
		}
		handlers.put(path, handler);
		if (server != null) {
			server.createContext(path, handler);
		}
	}

	/** Starts on the given port of 127.0.0.1 (0 = any free one); returns the base URL. */
	public synchronized String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		for (Map.Entry<String, HttpHandler> entry : handlers.entrySet()) {
			server.createContext(entry.getKey(), entry.getValue());
		}
		server.start();
		String url = getBaseUrl();
		data.setBaseUrl(url);
		return url;
	}

	public synchronized String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Runs the server alone: {@code java ... com.cw.gamebox.server.GameBoxServer [port]} */
	public static void main(String[] args) throws IOException {
		GameBoxServer s = new GameBoxServer();
		System.out.println(s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}
}
