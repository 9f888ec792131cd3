package xyz.belnenix.cloudpos.pub.beans;

/**
 * A shop of the shop list (ShopSelect/Shoplist); ismpos 1 marks a shop with MPOS.
 */
public class PosGroupBean {
	private String id;
	private String listpic;
	private String shopname;
	private String address;
	/**
	 * distance is a String, so parse it before sorting or comparing.
	 */
	private String distance;
	private int ismpos;

	public String getId() {
		return id;
	}

	public String getListpic() {
		return listpic;
	}

	public String getShopname() {
		return shopname;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

	public int getIsmpos() {
		return ismpos;
	}
}
