package com.cw.gamebox.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's back end: serves the pictures that the data file names by path,
 * {@code GET /img/<name>.png} (a game's screenshots "imglist", an article's or gift pack's
 * "shareiconurl", a circle's "cover"). Each is a small solid-colour PNG made at first use, its colour taken from the
 * name. {@link #resolve} turns those paths into URLs on this server in the answers.
 */
public class ImageFileHandler implements HttpHandler {

	public static final String PATH = "/img/";

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(PATH.length());
		if (!name.endsWith(".png")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = fileOf(name);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
		exchange.close();
	}

	private synchronized byte[] fileOf(String name) throws IOException {
		if (!files.containsKey(name)) {
			BufferedImage img = new BufferedImage(240, 400, BufferedImage.TYPE_INT_RGB);
			int colour = 0x202020 | (name.hashCode() & 0x7F7F7F); // dark enough for white text over it
			for (int x = 0; x < img.getWidth(); x++) {
				for (int y = 0; y < img.getHeight(); y++) {
					img.setRGB(x, y, colour);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			files.put(name, png.toByteArray());
		}
		return files.get(name);
	}

	/** The answer with its picture paths ("imglist" items, "shareiconurl") as URLs on this server. */
	public static JSONObject resolve(ServerData data, JSONObject o) throws JSONException {
		JSONArray list = o.optJSONArray("imglist");
		for (int i = 0; list != null && i < list.length(); i++) {
			list.put(i, urlOf(data, list.getString(i)));
		}
		if (o.has("shareiconurl")) {
			o.put("shareiconurl", urlOf(data, o.getString("shareiconurl")));
		}
		if (o.has("cover")) {
			o.put("cover", urlOf(data, o.getString("cover")));
		}
		return o;
	}

	private static String urlOf(ServerData data, String path) {
		return path.startsWith(PATH) ? data.getBaseUrl() + path : path;
	}
}
