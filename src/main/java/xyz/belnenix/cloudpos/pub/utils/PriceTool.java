/*
 * Static price helpers that do the arithmetic on doubles through BigDecimal and return doubles
 * again, plus a formatter that turns an amount in hundredths into a two-decimal string.
 */
package xyz.belnenix.cloudpos.pub.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 价格工具
 */
public class PriceTool {

    /**
     * 价格相加
     */
    public static double add( double money1 , double money2 ) {
        // new BigDecimal(double) takes the exact binary value of each double, so the sum is exact
        // only up to that value before doubleValue() rounds it back.
        BigDecimal bigMoney1 = new BigDecimal( money1 );
        BigDecimal bigMoney2 = new BigDecimal( money2 );
        return bigMoney1.add(bigMoney2).doubleValue();
    }

    /**
     * 获得商品的总价
     * @param price 价格
     * @param count 总量
     */
    public static double totalPrice(double price, int count) {
        BigDecimal bigPrice = new BigDecimal(price);        // 价格
        BigDecimal bigCount = new BigDecimal(count);        // 量
        // The result is price times count, for example 2.5 and 4 give 10.0.
        return bigPrice.multiply(bigCount).doubleValue();
    }

    /**
     * 获得格式化过的价格
     */
    public static String getHumanityPrice(double price) {
        BigDecimal hundred = new BigDecimal(100);
        BigDecimal bigPrice = new BigDecimal(price);
        // 商品总价(元单位)
        bigPrice = bigPrice.divide(hundred, 2, BigDecimal.ROUND_UP);
        // ROUND_UP rounds away from zero at two places, so 12345 gives "123.45" and 12345.5
        // (123.455) gives "123.46"; the "0.00" pattern keeps a leading zero, so 5 gives "0.05".
        return new DecimalFormat("0.00").format(bigPrice);
    }
}
