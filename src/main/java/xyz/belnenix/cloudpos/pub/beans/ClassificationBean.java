/*
 * Read-only id, name and extra text of one type. Serializable; ShopTypeBean extends it without
 * adding fields.
 */
package xyz.belnenix.cloudpos.pub.beans;

import java.io.Serializable;

/**
 * A goods or shop type (Goods/Goodstype, ShopSelect/ShopType).
 */
public class ClassificationBean implements Serializable {
	private String id;
	private String typename;
	private String exp;

	public String getId() {
		return id;
	}

	public String getTypename() {
		return typename;
	}

	public String getExp() {
		return exp;
	}
}
