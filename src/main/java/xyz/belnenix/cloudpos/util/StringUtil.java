/*
 * Delegates to the password rule in pub.utils.Utils.
 */
package xyz.belnenix.cloudpos.util;

import xyz.belnenix.cloudpos.pub.utils.Utils;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isConformPwd(String pwd) {
        return Utils.isConformPwd(pwd);
    }
}
