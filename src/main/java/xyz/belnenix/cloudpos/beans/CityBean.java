package xyz.belnenix.cloudpos.beans;

/**
 * 城市列表 bean
 *
 */
public class CityBean {
	/**
	 * The id is a short, so it holds values only up to 32767.
	 */
	public short id; // ID
	public String city;// 第一个字母 用来做索引
	public String cityname; // 城市 名称
}
