/*
 * Callback contract: one method receives progress text, the other the finished JBIG byte data.
 */
package com.newland.pay.tools.pensigner;

public interface JBigConvertEvent {
	public void progressInfo(String msg);

	public void finish(byte[] jbigdata);
}
