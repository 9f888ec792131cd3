// Stand-in for AMap SDK 1.x's AMapException: error code 0 is success.
package com.amap.api.location;

public class AMapException extends Exception {
	private static final long serialVersionUID = 1L;
	public static final int ERROR_NO_LOCATION = 1;
	public static final int ERROR_NO_ADDRESS = 2;
	private final int errorCode;

	public AMapException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
