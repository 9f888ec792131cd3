/*
 * Response envelope that LoadingResponseHandler maps the body JSON onto, with Gson matching the
 * keys Mod, Act, Code, Message and DetailInfo by exact field name. Because it is parsed through
 * the raw class, DetailInfo holds whatever Gson builds for the JSON value, for example a map for
 * an object or a Double for a number.
 */
package xyz.belnenix.fwlib.http.result;

import java.io.Serializable;

public class ResponseResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private String Mod;
	private String Act;
	private String Code;
	private String Message;
	private T DetailInfo;

	public ResponseResult() {
	}

	public String getMod() {
		return Mod;
	}

	public void setMod(String mod) {
		Mod = mod;
	}

	public String getAct() {
		return Act;
	}

	public void setAct(String act) {
		Act = act;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public T getDetailInfo() {
		return DetailInfo;
	}

	public void setDetailInfo(T detailInfo) {
		DetailInfo = detailInfo;
	}
	
	/**
	 * Requires a non-null DetailInfo, since toString is called on it directly; getFailResult never
	 * sets it.
	 */
	public String getDetailStr() {
		return DetailInfo.toString();
	}

}
