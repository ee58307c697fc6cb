package com.cw.gamebox.http;

import com.cw.gamebox.model.GBResponseFrame;
import com.google.gson.reflect.TypeToken;

/** Gson 解析 GBResponseHandler 响应外框用的类型 */
class ResponseFrameTypeToken extends TypeToken<GBResponseFrame> {

	/** handler: the handler whose response is parsed (the token holds no state of it) */
	ResponseFrameTypeToken(GBResponseHandler handler) {
	}
}
