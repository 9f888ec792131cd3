package xyz.belnenix.cloudpos.pub.beans;

import java.io.Serializable;

/**
 * A published shop notice (Shop/Message, Shop/MsgeDetail); the server's key for the title is "tite".
 */
public class InformationBean implements Serializable {
	private String id;
	/**
	 * The field is named tite to match the server key; renaming it alone stops the title from
	 * being parsed.
	 */
	private String tite;
	private String time;
	private String content;
	private String pic;
	private String listpic;

	public String getId() {
		return id;
	}

	public String getTite() {
		return tite;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getPic() {
		return pic;
	}

	public String getListpic() {
		return listpic;
	}
}
