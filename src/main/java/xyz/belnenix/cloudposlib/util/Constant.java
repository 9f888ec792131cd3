/*
 * Holds app-wide server settings, device and OS type codes, a refresh interval of 1*60*60*1000 =
 * 3,600,000 ms (one hour), and user-type and goods-status codes. Several fields are non-final
 * statics, so other code can reassign them at runtime.
 */
package xyz.belnenix.cloudposlib.util;

public class Constant {

    //----------------------地址配置----------------------
    /** 服务器 */
    public static String BASE_URL = "http://pos.example";
    public static int PORT = 443;
    public static String BASE_HTTPS_URL = "https://api.pos.example";
    public static int HTTP_PORT = 80;
    //----------------------地址配置----------------------


    //----------------------接口版本号添加在网址后缀------
    /** 设备类型(安卓:2)*/
    public static final String DEVICE_TYPE = "2";
    /** 系统类型(安卓：1) */
    public static String OS_TYPE = "1";
    //----------------------接口版本号添加在网址后缀------

    /** 刷新间隔*/
    public static long refresh_time = 1* 60 *60* 1000;

    /** 收银端包名 */
    public static final String POS_PACKAGE_NAME = "com.ccb.mpos";

    /** 用户类型 */
    public static final int USER_TYPE_SALES_PERSON = 3;
    /**
     * User-type codes are distinct ints from 2 to 5; 1 is not assigned here.
     */
    public static final int USER_TYPE_STORE_MANAGER = 2;
    public static final int USER_TYPE_BANK_MANAGER = 4;
    public static final int USER_TYPE_PERSON = 5;

    /**
     * 距离配置
     */
    public static double distance = 10;

    /**
     *商品状态：停售
     */
    public static final int GOODS_STATUS_STOP_SALES = 1;
    /**
     *商品状态：在售
     */
    public static final int GOODS_STATUS_SALES = 2;
    /**
     *商品状态：无售
     */
    public static final int GOODS_STATUS_HAVE_NOT = 3;

}
