package com.cw.gamebox.config;

public enum GameBoxConfig$VerificationCodeType {

	FORGOT_PASSWORD("0"), BINDING_PHONE("1"), RESET_BINDING_PHONE("2"), BINDING_NEW_PHONE(
			"3");

	public final String value;

	private GameBoxConfig$VerificationCodeType(String value) {
		this.value = value;
	}

	public static GameBoxConfig$VerificationCodeType fromValue(String v) {
		for (GameBoxConfig$VerificationCodeType c : GameBoxConfig$VerificationCodeType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		return BINDING_PHONE;
	}
}
