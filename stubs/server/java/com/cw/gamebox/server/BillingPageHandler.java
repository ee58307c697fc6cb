package com.cw.gamebox.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the payment provider's cashier page ({@code GET /billing/pay?ordernum=..&amount=..},
 * opened by the app's pay pages from the answer of /wallet/paysubmit). It only shows the order: it
 * takes no payment and never goes on to the merchant's callback address, so orders stay unpaid
 * (ApiHandler.setOrderPaid is the provider's notice, for tests only).
 */
public class BillingPageHandler implements HttpHandler {

	public static final String PATH = "/billing/";

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(PATH.length());
		if (!"pay".equals(name)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String orderNum = "";
		String amount = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = escape(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				if ("ordernum".equals(pair.substring(0, eq))) {
					orderNum = value;
				} else if ("amount".equals(pair.substring(0, eq))) {
					amount = value;
				}
			}
		}
		byte[] body = page(orderNum, amount).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The cashier page of an order (also handed whole to the card cashier, which loads it as its page). */
	static String page(String orderNum, String amount) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n"
				+ "<title>收银台</title></head><body>\n"
				+ "<h3>收银台</h3>\n"
				+ "<p>订单号：" + orderNum + "</p>\n"
				+ "<p>应付金额：" + amount + "元</p>\n"
				+ "<p>这是测试环境的收银台，不能付款；订单保持未支付。</p>\n"
				+ "</body></html>\n";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
