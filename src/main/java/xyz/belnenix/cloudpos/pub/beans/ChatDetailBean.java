package xyz.belnenix.cloudpos.pub.beans;

import java.util.List;

/**
 * A page of chat messages (Communication/details).
 */
public class ChatDetailBean {
	/**
	 * info stays null, not empty, when the response lacks the key.
	 */
	private List<ChatMsgBean> info;

	public List<ChatMsgBean> getInfo() {
		return info;
	}
}
