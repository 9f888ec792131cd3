package xyz.belnenix.cloudpos.pub.beans;

/**
 * One chat message; admid 0 means it came from the other side. time is in epoch seconds.
 */
public class ChatMsgBean {
	private int admid;
	/**
	 * Seconds; multiply by 1000 before passing to millisecond APIs.
	 */
	private long time;
	private String content;

	public int getAdmid() {
		return admid;
	}

	public long getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
