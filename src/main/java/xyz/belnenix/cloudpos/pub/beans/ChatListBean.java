/*
 * Read-only conversation summary. Because time is in seconds, multiply it by 1000 for millisecond
 * APIs; for example, 1500000000 becomes 1500000000000. newsnum and isread are plain ints that read
 * as 0 when absent.
 */
package xyz.belnenix.cloudpos.pub.beans;

/**
 * One conversation of the chat list (News/listNew_v1); time is in epoch seconds.
 */
public class ChatListBean {
	private long time;
	private int newsnum;
	private int isread;
	private String username;
	private String shopname;
	private String content;
	private String uid;
	private String shopid;

	public long getTime() {
		return time;
	}

	public int getNewsnum() {
		return newsnum;
	}

	public int getIsread() {
		return isread;
	}

	public String getUsername() {
		return username;
	}

	public String getShopname() {
		return shopname;
	}

	public String getContent() {
		return content;
	}

	public String getUid() {
		return uid;
	}

	public String getShopid() {
		return shopid;
	}
}
