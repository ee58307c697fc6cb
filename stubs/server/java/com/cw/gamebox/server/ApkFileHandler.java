package com.cw.gamebox.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's back end: serves the games' apk files, {@code GET /apk/<apkfile>}. The
 * files are tiny stand-in archives made at first use (a zip with a text manifest and the
 * assets/cw_packetid.txt entry the app reads from installed games), not installable programs.
 * Honours "Range: bytes=N-" so a download can resume.
 */
public class ApkFileHandler implements HttpHandler {

	public static final String PATH = "/apk/";

	private final ServerData data;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public ApkFileHandler(ServerData data) {
		this.data = data;
	}

	/** The download URL of a game's apk on this server. */
	public static String urlOf(ServerData data, JSONObject game) {
		return data.getBaseUrl() + PATH + game.optString("apkfile");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(PATH.length());
		byte[] bytes = fileOf(name);
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		int start = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			start = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), bytes.length);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if (start > 0) {
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length);
		}
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(start > 0 ? 206 : 200, head ? -1 : bytes.length - start);
		if (!head) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes, start, bytes.length - start);
			out.close();
		}
		exchange.close();
	}

	private synchronized byte[] fileOf(String name) throws IOException {
		if (!files.containsKey(name)) {
			files.put(name, build(data, name));
		}
		return files.get(name);
	}

	/**
	 * Upper-case hex MD5 of a served apk, as the app compares it after a download (answer of
	 * protocol 110012); null when there is no such file.
	 */
	public static String md5Of(ServerData data, String name) {
		try {
			byte[] bytes = build(data, name);
			if (bytes == null) {
				return null;
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** The stand-in archive of a file name; the same bytes every time (fixed entry times). */
	private static byte[] build(ServerData data, String name) throws IOException {
		// a game not out yet has no file (apkfile "")
		JSONObject game = name.length() == 0 ? null : data.find("games", "apkfile", name);
		JSONObject update = data.settings().optJSONObject("update");
		if (game == null && update != null && (PATH + name).equals(update.optString("path"))) {
			// the app's own update package
			game = new JSONObject();
			try {
				game.put("packagename", "com.cw.gamebox").put("gamever", update.optString("versionid"));
			} catch (org.json.JSONException e) {
			}
		}
		if (game == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(entry("AndroidManifest.xml"));
		zip.write(("stand-in apk of " + game.optString("packagename") + " " + game.optString("gamever"))
				.getBytes("UTF-8"));
		zip.closeEntry();
		zip.putNextEntry(entry("assets/cw_packetid.txt"));
		zip.write(game.optString("packetid").getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	private static ZipEntry entry(String name) {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(315532800000L);
		return entry;
	}
}
