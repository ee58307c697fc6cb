package com.cw.gamebox.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's back end: its data, kept in memory, loaded from one data file
 * (stubs/server/data.json; on the test class path as /data.json, or the file named by the system
 * property {@code gamebox.server.data}). Every change (claimed codes, likes, reports, read
 * messages) lives only as long as this object.
 */
public class ServerData {

	private final JSONObject root;
	private String baseUrl = "";
	private int sequence = 0;

	public ServerData(JSONObject root) {
		this.root = root;
	}

	public static ServerData load() {
		try {
			String file = System.getProperty("gamebox.server.data");
			InputStream in;
			if (file != null) {
				in = new FileInputStream(file);
			} else {
				in = ServerData.class.getResourceAsStream("/data.json");
				if (in == null) {
					in = new FileInputStream(new File("stubs/server/data.json"));
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new ServerData(new JSONObject(new String(out.toByteArray(), "UTF-8")));
		} catch (IOException e) {
			throw new IllegalStateException("server data file not readable", e);
		} catch (JSONException e) {
			throw new IllegalStateException("server data file is not JSON", e);
		}
	}

	public synchronized void setBaseUrl(String url) {
		baseUrl = url;
	}

	public synchronized String getBaseUrl() {
		return baseUrl;
	}

	/** The server settings object ("server": encrypt key, bbs login, update...). */
	public JSONObject settings() {
		return root.optJSONObject("server");
	}

	public JSONObject object(String name) {
		return root.optJSONObject(name);
	}

	/** The records of a top-level array (games, giftpacks, users...); creates it when absent. */
	public synchronized JSONArray array(String name) {
		JSONArray a = root.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			try {
				root.put(name, a);
			} catch (JSONException e) {
			}
		}
		return a;
	}

	public synchronized List<JSONObject> list(String name) {
		JSONArray a = array(name);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null) {
				l.add(o);
			}
		}
		return l;
	}

	/** The first record of the array whose key has the value (compared as text). */
	public synchronized JSONObject find(String name, String key, String value) {
		for (JSONObject o : list(name)) {
			if (value != null && value.equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	public synchronized void add(String name, JSONObject record) {
		array(name).put(record);
	}

	/** Keeps each gameapp request seen (list "requests": protocol, encrypted, raw body) for tests. */
	public synchronized void logRequest(String protocol, boolean encrypted, String body) {
		try {
			add("requests", new JSONObject().put("protocol", protocol).put("encrypted", encrypted)
					.put("body", body));
		} catch (JSONException e) {
		}
	}

	public synchronized int nextSequence() {
		return ++sequence;
	}

	// ---- users ----

	/** Password hash as stored in the data file: hex SHA-256 of salt + password. */
	public static String hashPassword(String salt, String password) {
		return sha256(salt + password);
	}

	/** The user whose name and password match, or null. */
	public synchronized JSONObject checkLogin(String username, String password) {
		JSONObject user = find("users", "username", username);
		if (user == null || password == null) {
			return null;
		}
		String hash = hashPassword(user.optString("salt"), password);
		return hash.equals(user.optString("password")) ? user : null;
	}

	/** The login token of a user; it changes when the password does, and after a logout (count "logouts"). */
	public String tokenOf(JSONObject user) {
		return sha256("token|" + user.optString("userid") + "|" + user.optString("password") + "|"
				+ settings().optString("tokensecret") + user.optString("logouts")).substring(0, 32);
	}

	/** The user a token belongs to, or null. */
	public synchronized JSONObject userByToken(String token) {
		if (token == null || token.length() == 0) {
			return null;
		}
		for (JSONObject user : list("users")) {
			if (token.equals(tokenOf(user))) {
				return user;
			}
		}
		return null;
	}

	public static String sha256(String text) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
