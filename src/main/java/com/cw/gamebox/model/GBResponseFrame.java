/*
 * Gson maps this frame, with SerializedName tying each field to its lower-case JSON key; the
 * fields are read only through getters.
 */
package com.cw.gamebox.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * GBResponseHandler 的响应外框（与 ApiResponse 同一组字段）；data 原样保留为 JSON 文本，由调用方
 * 再解析成 spec 指定的类。
 */
public class GBResponseFrame {
	@SerializedName("status")
	private int status;
	@SerializedName("errormsg")
	private String errorMsg;
	@SerializedName("sessionid")
	private String sessionID;
	@SerializedName("token")
	private String token;
	@SerializedName("regioncode")
	private String regionCode;
	@SerializedName("data")
	private JsonElement data;

	public int getStatus() {
		return status;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getToken() {
		return token;
	}

	public String getRegionCode() {
		return regionCode;
	}

	/** data 为字符串时取其内容，为对象/数组时取其 JSON 文本 */
	public String getJsonData() {
		if (data == null || data.isJsonNull()) {
			return null;
		}
		// A string primitive yields its raw text, and a number or boolean yields its string form;
		// an object or array is serialized back, so {"a":1} returns the text {"a":1}.
		return data.isJsonPrimitive() ? data.getAsString() : data.toString();
	}
}
