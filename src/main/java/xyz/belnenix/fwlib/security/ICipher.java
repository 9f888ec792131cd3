/*
 * Declares the decode operation, which AESCipher pairs with Cipher's encode.
 */
package xyz.belnenix.fwlib.security;

public interface ICipher {

	String decode(String src);

}
