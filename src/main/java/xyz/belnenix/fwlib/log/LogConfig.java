/*
 * Immutable log settings made through Builder: chain logTag and isShowLog, then call builder() to
 * get a LogConfig holding those values. Without those calls, the tag is "FWLib" and logging is
 * off.
 */
package xyz.belnenix.fwlib.log;

import android.content.Context;

public class LogConfig {

	public final String logTag;
	public final boolean isShowLog;

	private LogConfig(Builder builder) {

		logTag = builder.logTag;
		isShowLog = builder.isShowLog;

	}

	public static class Builder {

		private Context mContext;
		private String logTag = "FWLib";
		private boolean isShowLog = false;

		public Builder() {
		}

		public Builder(Context context) {
			mContext = context;
		}

		/**
		 * 设置log标识
		 */
		public Builder logTag(String tag) {
			logTag = tag;

			return this;
		}

		/**
		 * 设置是否显示运行时log
		 */
		public Builder isShowLog(boolean isShow) {
			isShowLog = isShow;

			return this;
		}
		
		/**
		 * Copies the builder's current values, so one Builder can produce several configs as its
		 * values change.
		 */
		public LogConfig builder() {
			return new LogConfig(this);
		}
	}

}
