package xyz.belnenix.cloudpos.beans;

import xyz.belnenix.cloudpos.pub.beans.ClassificationBean;

/**
 * A shop type (ShopSelect/ShopType); the same payload as ClassificationBean.
 */
public class ShopTypeBean extends ClassificationBean {
}
