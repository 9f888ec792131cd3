package xyz.belnenix.fwlib.http.result;

import xyz.belnenix.cloudpos.pub.beans.ClassificationBean;

/**
 * A shop type (ShopSelect/ShopType); the same payload as ClassificationBean.
 */
public class ShopCategory extends ClassificationBean {
}
