/*
 * Mutable id and explain pair. TypeAdater uses explain as each row's label.
 */
package xyz.belnenix.cloudpos.beans;

/**
 * A buy type (ShopSelect/buyType).
 */
public class TypeBean {
    private String id;
    private String explain;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }
}
