/*
 * Static checks for form input that return a VResult pairing a pass flag with a message instead of
 * throwing. Text checks test for emptiness first, then for format by regex, length, password rule
 * or date parsing. Time checks convert strings to epoch seconds through formTime and compare them
 * with the clock or with each other.
 */
package xyz.belnenix.fwlib.common.validator;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.util.StringUtil;

public class Validator {
	public static VResult  isCellphone(String phoneNum)
	{
		 if(TextUtils.isEmpty(phoneNum))
		 {
			 return new VResult(false,"请输入注册手机号码！");
		 }
		 // This requires exactly 11 digits: a three-digit prefix from 13x, 15x, 17x, 18x, 145 or
		 // 147, then 8 more. For example, 13812345678 passes and 14612345678 fails.
		 boolean match = phoneNum.matches("^((13[0-9])|(147)|(145)|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		 if(!match)
		 {
			 return new VResult(false,"请输入正确的手机号码");
		 }
		return new VResult(true,"手机号格式正确");
	}
	
	public static VResult validatePWD(String pwd)
	{
		// A null or empty value fails first; after that only length counts, so "abc12" fails and
		// "aaaaaa" passes.
		if(TextUtils.isEmpty(pwd))
		{
			return new VResult(false,"请输入密码！");
		}
		else if(pwd.length()<6)
		{
			return new VResult(false,"密码最小长度为6");
		}
		return new VResult(true,"密码格式正确");

	}
	public static VResult validatePWDC(String pwd,String pwdC)
	{
		// The checks run in order: empty password, empty confirmation, password rule, then match.
		// Only the first failing check is reported.
		if(TextUtils.isEmpty(pwd))
		{
			return new VResult(false,"请输入密码！");
		}else if(TextUtils.isEmpty(pwdC)){
			return new VResult(false,"请输入确认密码！");
		}else if(!StringUtil.isConformPwd(pwd)){
			return new VResult(false,"请输入6位数字与字母组合密码");
		}else if(!pwdC.equals(pwd)){
			return new VResult(false,"请重新输入确认密码！");
		}
		return new VResult(true,"密码格式正确");

	}

	public static VResult validateValue(String key,String value)
	{
		if(TextUtils.isEmpty(value))
		{
			return new VResult(false,"请输入"+key+"!");
		}else {
			return new VResult(true,"");
		}

	}
	public static VResult validateTime(String key,String value)
	{
		if(TextUtils.isEmpty(value)){
			return new VResult(false,"请输入"+key+"!");
		}else
		{
			// Only parsing is tried and the parsed date is discarded; a ParseException becomes a
			// failure naming the key.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				formatter.parse(value);
			} catch (ParseException e) {
				e.printStackTrace();
				return new VResult(false,"请按格式输入"+key);
			}
			return new VResult(true,"");
		}

	}
	public static VResult validateDate(String key,String value)
	{
		if(TextUtils.isEmpty(value)){
			return new VResult(false,"请输入"+key+"!");
		}else
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				formatter.parse(value);
			} catch (ParseException e) {
				e.printStackTrace();
				return new VResult(false,"请按格式输入"+key);
			}
			return new VResult(true,"");
		}

	}

	public static boolean isPhone(String phoneNum)
	{
		// This allows fewer prefixes than isCellphone, only 13x, 15x and 18x. phoneNum must not be
		// null because matches is called on it directly.
		return phoneNum.matches("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
	}

	/**
	 * isCorrect holds the verdict. wrongMessage holds the error text when invalid, and a success
	 * text or an empty string when valid.
	 */
	public static class VResult
	{
		public VResult(boolean b, String message) {
			isCorrect = b;
			wrongMessage = message;
		}
		public boolean isCorrect;
		public String wrongMessage;
	}


	/**
	 * 验证所选择时间是否合法
	 *
	 * @param selectTime 当前选择的时间
	 * @return 当前所选择的时间是否合法
	 */
	public static VResult validateSelectTime(Context context, String selectTime) {
		long curSelectTime = formTime(selectTime);
		long curTime = System.currentTimeMillis();
		// formTime gives seconds, so the value is scaled to milliseconds before subtracting. A
		// time one minute ahead gives about 60000 and passes, an equal time gives 0 and passes,
		// and an unparsable one becomes 0 seconds and fails.
		long intervalTime = curSelectTime * 1000 - curTime;
		VResult vResult;
		if (intervalTime < 0) {// 说明当前选择时间小于当前时间
			String errorHint = context.getString(R.string.common_select_time_error_hint);
			vResult = new VResult(false, errorHint);
		} else {
			vResult = new VResult(true, "");
		}

		return vResult;
	}

	/**
	 * 验证所选择时间是否合法
	 *
	 * @param startTime 开始时间
	 * @param endTime   结束时间
	 * @return 当前所选择的时间是否合法
	 */
	public static VResult validateStartEndTime(Context context, String startTime, String endTime) {
		VResult vResult;
		long curStartTime = formTime(startTime);
		long curEndTime = formTime(endTime);
		// The start must be strictly earlier, so equal times fail. If both strings fail to parse,
		// both become 0 and the check fails.
		if (curStartTime < curEndTime) {
			vResult = new VResult(true, "");
		} else {
			String errorHint = context.getString(R.string.common_start_end_time_error_hint);
			vResult = new VResult(false, errorHint);
		}

		return vResult;
	}

	/**
	 * 将 yyyy-MM-dd HH:mm:ss 格式的时间转换为秒数，解析失败返回0
	 */
	public static long formTime(String time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		long timeLong = 0l;
		try {
			Date date = simpleDateFormat.parse(time);
			// Dividing by 1000 drops the milliseconds. A failed parse leaves 0, which callers
			// cannot tell apart from the epoch itself.
			timeLong = date.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeLong;
	}
}
