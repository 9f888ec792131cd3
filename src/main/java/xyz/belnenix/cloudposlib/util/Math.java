/*
 * Converts dp to pixels and checks phone numbers through fwlib's Validator.
 */
package xyz.belnenix.cloudposlib.util;

import android.content.Context;

import xyz.belnenix.fwlib.common.validator.Validator;

/**
 * 尺寸换算与号码校验
 */
public class Math {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isPhoneNumber(String phone) {
        return Validator.isCellphone(phone).isCorrect;
    }
}
