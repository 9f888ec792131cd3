package xyz.belnenix.fwlib.updateapk;

/**
 * The newest version the server offers: its version code and the apk's download url.
 */
public class VersionDetialInfo {
	/**
	 * Stays 0, and url stays null, until filled, since there are no setters.
	 */
	private int version_code;
	private String url;

	public int getVersion_code() {
		return version_code;
	}

	public String getUrl() {
		return url;
	}
}
