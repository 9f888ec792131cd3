/*
 * Serializable login payload carried as RequestForm content. Gson serializes the private fields
 * under their exact snake_case names, so renaming a field changes the JSON key that is sent.
 * devicetype is an int, so it defaults to 0 when never set and is still sent. Gson's default
 * settings leave out String fields that are null.
 */
package xyz.belnenix.fwlib.http.form;

import java.io.Serializable;

public class LoginForm extends BaseForm implements Serializable{
	private static final long serialVersionUID = 1L;

	private String user_login_name;
	private String user_pass;
	private String devicetoken;
	private String user_type;
	private int devicetype;

	public String getUser_login_name() {
		return user_login_name;
	}

	public void setUser_login_name(String user_login_name) {
		this.user_login_name = user_login_name;
	}

	public String getUser_pass() {
		return user_pass;
	}

	public void setUser_pass(String user_pass) {
		this.user_pass = user_pass;
	}

	public String getDevicetoken() {
		return devicetoken;
	}

	public void setDevicetoken(String devicetoken) {
		this.devicetoken = devicetoken;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public int getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(int devicetype) {
		this.devicetype = devicetype;
	}

}
