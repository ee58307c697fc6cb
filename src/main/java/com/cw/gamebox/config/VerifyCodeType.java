package com.cw.gamebox.config;

/**
 * Each constant carries a distinct one-digit string code, 0 to 3.
 */
public enum VerifyCodeType {
    FORGOT_PASSWORD("0"),
    BINDING_PHONE("1"),
    RESET_BINDING_PHONE("2"),
    BINDING_NEW_PHONE("3");

    public final String code;

    VerifyCodeType(String code) {
        this.code = code;
    }
}
