/*
 * Each call builds a fresh Cipher from the stored key, so an instance keeps no per-call state;
 * checked crypto errors, such as a key that is not 16, 24 or 32 bytes long or bad padding on
 * decrypt, come back as IllegalStateException.
 */
package xyz.belnenix.fwlib.security;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the given key; Base64 without line wraps, as AESCipher decodes.
 */
public class AES {
	private SecretKeySpec keySpec;

	public AES(String key) {
		// getBytes uses the platform's default charset, so that charset sets the key's byte
		// length.
		keySpec = new SecretKeySpec(key.getBytes(), "AES");
	}

	public byte[] encrypt(byte[] data) {
		return doFinal(javax.crypto.Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data) {
		return doFinal(javax.crypto.Cipher.DECRYPT_MODE, data);
	}

	public String base64Encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	private byte[] doFinal(int mode, byte[] data) {
		try {
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, keySpec);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
