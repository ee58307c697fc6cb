package com.cw.gamebox.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's web pages: {@code GET /web/bridge.html} is a small activity page that talks
 * to the app through its JavaScript bridge (window.EWItemClickListener.JS2And(type, jsonParam); the
 * app answers by calling the page's And2JS(type, param)). It reads the user info, adds a game to the
 * download list and opens the game detail, the profile and the WeChat binding screens.
 */
public class WebPageHandler implements HttpHandler {

	public static final String PATH = "/web/";

	static final String BRIDGE_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n"
			+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n"
			+ "<title>活动页</title></head><body>\n"
			+ "<h3>活动页</h3>\n"
			+ "<p id=\"user\">未登录</p>\n"
			+ "<button onclick=\"call('getUserInfo', {})\">我的信息</button>\n"
			+ "<button onclick=\"call('addToDownload', {appID: 101, packetID: 0, curRegionCode: '0'})\">下载游戏</button>\n"
			+ "<button onclick=\"call('jumpToGameInfoActivity', {appID: 101, curRegionCode: '0'})\">游戏详情</button>\n"
			+ "<button onclick=\"call('jumpToUserInfoActivity', {curRegionCode: '0'})\">个人资料</button>\n"
			+ "<button onclick=\"call('jumpToBindWechatActivity', {curRegionCode: '0'})\">绑定微信</button>\n"
			+ "<p id=\"task\"></p>\n"
			+ "<script>\n"
			+ "function call(type, param) {\n"
			+ "  if (window.EWItemClickListener) { return window.EWItemClickListener.JS2And(type, JSON.stringify(param)); }\n"
			+ "  document.getElementById('task').innerText = '请在游戏盒子中打开';\n"
			+ "}\n"
			+ "function And2JS(type, param) {\n"
			+ "  if (type == 'retFromGetUserInfo') {\n"
			+ "    var u = JSON.parse(param);\n"
			+ "    document.getElementById('user').innerText = u.isLogin == 1 ? u.userNickName + '（' + u.userID + '）' : '未登录';\n"
			+ "  } else if (type == 'taskAdded') {\n"
			+ "    var t = JSON.parse(param);\n"
			+ "    document.getElementById('task').innerText = '游戏' + t.appID + '：状态' + t.taskStatus + '，' + t.progress + '%';\n"
			+ "  }\n"
			+ "}\n"
			+ "call('getUserInfo', {});\n"
			+ "</script>\n"
			+ "</body></html>\n";

	public WebPageHandler(ServerData data) {
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(PATH.length());
		byte[] body = "bridge.html".equals(name) ? BRIDGE_PAGE.getBytes(StandardCharsets.UTF_8) : null;
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
