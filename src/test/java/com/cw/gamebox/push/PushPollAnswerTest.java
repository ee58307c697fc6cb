package com.cw.gamebox.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cw.gamebox.model.Message2;
import com.cw.gamebox.server.GameBoxServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The push poll answer (110010) of the stand-in server, read as PushRequestTask reads it (a
 * Message2 of the envelope's data): the newest message for everyone comes first, each one once,
 * then an empty answer (msgid 0, which PushService.buildNotification skips). The request is the
 * plain form of the gameapp protocol with the common params (no token: not logged in).
 */
@RunWith(RobolectricTestRunner.class)
public class PushPollAnswerTest {

	private GameBoxServer server;
	private String url;

	@Before
	public void setUp() throws Exception {
		server = new GameBoxServer();
		url = server.start(0) + "/gameapp?protocol=110010";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Message2 poll() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		OutputStream out = c.getOutputStream();
		out.write("protocol=110010&packetid=1000&versioncode=1&token=".getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		in.close();
		JSONObject frame = new JSONObject(new String(body.toByteArray(), "UTF-8"));
		assertEquals(0, frame.getInt("flag"));
		JSONObject envelope = new JSONObject(frame.getString("data"));
		assertEquals(200, envelope.getInt("status"));
		return new Message2(envelope.getJSONObject("data"));
	}

	@Test
	public void newestFirstEachOnceThenNone() throws Exception {
		JSONArray messages = server.getData().array("messages");
		JSONObject newest = null;
		JSONObject next = null;
		int forAll = 0;
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			if (m.getInt("userid") != 0) {
				continue;
			}
			forAll++;
			if (newest == null || m.getLong("msgid") > newest.getLong("msgid")) {
				next = newest;
				newest = m;
			} else if (next == null || m.getLong("msgid") > next.getLong("msgid")) {
				next = m;
			}
		}
		assertTrue(forAll >= 2);

		Message2 first = poll();
		assertEquals(newest.getLong("msgid"), first.getMsgId());
		assertEquals(newest.getString("title"), first.getTitle());
		assertEquals(newest.getString("content"), first.getContent());
		assertEquals(newest.getInt("totype"), first.getToType());
		assertEquals(next.getLong("msgid"), poll().getMsgId());
		for (int i = 2; i < forAll; i++) {
			assertTrue(poll().getMsgId() != 0);
		}
		assertEquals(0, poll().getMsgId());
	}
}
