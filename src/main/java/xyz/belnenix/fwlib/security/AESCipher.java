/*
 * Encrypts a string's bytes with the AES helper under a fixed key and returns Base64 text; decode
 * reverses both steps.
 */
package xyz.belnenix.fwlib.security;

import android.util.Base64;

public class AESCipher extends Cipher implements ICipher {

	public AESCipher() {
		key = "AES_KEY_16_CHARS";
	}

	@Override
	public String encode(String data) {
		AES aes = new AES(key);
		byte[] crypted = aes.encrypt(data.getBytes());
		return aes.base64Encode(crypted);
	}

	@Override
	public String decode(String data) {
		AES aes = new AES(key);
		// Flag 2 is Base64.NO_WRAP.
		byte[] sec = Base64.decode(data, 2);
		return new String(aes.decrypt(sec));
	}

}
