/*
 * Result of a successful init reply, holding the connection address, client id and secret key read
 * from its result object. The no-argument form carries only status and error message.
 */
package cn.mibetia.pushsdk.model;

import cn.mibetia.common.utility.JsonUtil;

import org.json.JSONObject;

public class ResponseInit extends Response {
	private String adress;//地址
	private String cliendId;//客户端ID
	private String secretKey;

	public ResponseInit() {
		super();
	}
	
	public ResponseInit(JSONObject resultJson) {
		super();
		this.adress = "tcp://"+JsonUtil.getString(resultJson, "adress");
		this.cliendId = JsonUtil.getString(resultJson, "token");
		this.secretKey = JsonUtil.getString(resultJson, "secretKey");
	}
	
	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public String getCliendId() {
		return cliendId;
	}

	public void setCliendId(String cliendId) {
		this.cliendId = cliendId;
	}
	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	
}
