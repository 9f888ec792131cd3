/*
 * Turns an integer algorithm id into a new Cipher object, created on each call.
 */
package xyz.belnenix.fwlib.security;

/**
 * 加密工厂
 */
public class CipherFactory {
	/**
	 * AES加密
	 */
	public static final int AES = 1;

	/**
	 * DES加密
	 */
	public static final int DES = 2;

	/**
	 * MD5加密
	 */
	public static final int MD5 = 3;

	/**
	 * BASE64加密
	 */
	public static final int BASE64 = 4;

	public static Cipher getCipher(int cipherId) {
		Cipher cipher = null;
		switch (cipherId) {
		case AES:
			cipher = new AESCipher();
			break;
		// DES, MD5, BASE64 and any unknown id land here, so the caller receives null.
		default:
			break;
		}
		return cipher;
	}
}
