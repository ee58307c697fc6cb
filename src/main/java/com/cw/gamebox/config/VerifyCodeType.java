package com.cw.gamebox.config;

/**
 * Each constant carries a distinct one-digit string code, 0 to 8.
 */
public enum VerifyCodeType {
    FORGOT_PASSWORD("0"),
    BINDING_PHONE("1"),
    RESET_BINDING_PHONE("2"),
    BINDING_NEW_PHONE("3"),
    UNBIND_PHONE("4"),
    PHONE_SMS_REGISTER("5"),
    PHONE_SMS_LOGIN("6"),
    FORGOT_PAY_PASSWORD("7"),
    OPERATION_PAY_PASSWORD("8");

    public final String code;

    VerifyCodeType(String code) {
        this.code = code;
    }
}
