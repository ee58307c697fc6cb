package cn.mibetia.common.utility;

/**
 * 加密算法类型，见 {@link CryptoUtil}
 */
public enum CipherType {
	AES
}
