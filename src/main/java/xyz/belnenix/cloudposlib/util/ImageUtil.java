package xyz.belnenix.cloudposlib.util;

/**
 * The native library is loaded when the class is first used; if it is missing, that load fails
 * with UnsatisfiedLinkError.
 */
public class ImageUtil {

	static {
		System.loadLibrary("AppUtil");
	}

	/**
	 * 把图片转化为base64的字符串
	 * 
	 * @param data
	 *            图片二进制数据
	 * @return 图片base64字符串
	 */
	public native String encodeWinthBase64(byte data[]);

}
