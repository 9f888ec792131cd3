package xyz.belnenix.cloudpos.pub.beans;

/**
 * A red envelope that can be given to a customer (Shop/packetSel).
 */
public class RedEnvelopeBean {
	/**
	 * No setters; both values come only from the parsed response.
	 */
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
