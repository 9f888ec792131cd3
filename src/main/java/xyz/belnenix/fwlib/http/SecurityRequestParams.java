/*
 * RequestParams subclass whose put overloads for String, int, long, float and double all route
 * through formValue. formValue encodes the value's String.valueOf text with the cipher from
 * CipherFactory.getCipher(1) and stores the encoded text under the key. Null String values and
 * null or empty keys are dropped without error.
 */
package xyz.belnenix.fwlib.http;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import xyz.belnenix.fwlib.security.Cipher;
import xyz.belnenix.fwlib.security.CipherFactory;

public class SecurityRequestParams extends RequestParams {
	@Override
	public void put(String key, String value) {
		if (value != null) {
			formValue(key, value);
		}
	}

	@Override
	public void put(String key, int value) {
		formValue(key, value);
	}

	@Override
	public void put(String key, long value) {
		formValue(key, value);
	}

	public void put(String key, float value) {
		formValue(key, value);
	}

	public void put(String key, double value) {
		formValue(key, value);
	}

	private void formValue(String key, Object value) {
		if (!TextUtils.isEmpty(key)) {
			Cipher cipher = CipherFactory.getCipher(1);
			String sec_value = cipher.encode(String.valueOf(value));
			// Writes the inherited urlParams map directly rather than going through super.put.
			urlParams.put(key, String.valueOf(sec_value));
		}
	}

}
