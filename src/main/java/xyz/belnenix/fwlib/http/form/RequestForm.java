/*
 * Request envelope that LogAsyncHttpClient serializes with Gson. Mod, Act and Content keep their
 * capitalized names as JSON keys, and Content carries the typed payload, such as a LoginForm.
 */
package xyz.belnenix.fwlib.http.form;

import java.io.Serializable;

public class RequestForm<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private String Mod;
	private String Act;
	private T Content;

	public RequestForm() {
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

	public T getContent() {
		return Content;
	}

	public void setContent(T content) {
		Content = content;
	}

}
