package com.newland.pay.tools.pensigner;

/**
 * Raised when a bitmap cannot be written or converted to JBIG.
 */
public class JBigConvertException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; no cause is attached.
	 */
	public JBigConvertException(String msg) {
		super(msg);
	}
}
