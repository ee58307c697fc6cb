package com.cw.gamebox.http;

public enum GBResponseHandler$RequestMethods {

	GET("GET"), POST("POST");

	public final String value;

	private GBResponseHandler$RequestMethods(String value) {
		this.value = value;
	}

	public static GBResponseHandler$RequestMethods fromValue(String v) {
		for (GBResponseHandler$RequestMethods c : GBResponseHandler$RequestMethods.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		return GET;
	}
}
