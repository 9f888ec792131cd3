/*
 * Serializable holder of four public strings, accessed directly with no accessors.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;

public class PhoneNumberBean implements Serializable {
    public String operator_type;
    public String province_code;
    public String province_name;
    public String operator_name;
}
