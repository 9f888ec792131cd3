/*
 * Serializable holder of a category's name and code as strings.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;

public class RedPackageTypeBean implements Serializable {
    public String category_name;
    public String category_code;
}
