/*
 * Read-only province with its name, a code and a nested list of cities, each city with its own
 * name and code. Nothing in this class links a city's code to its province's code.
 */
package xyz.belnenix.cloudpos.pub.beans;

import java.util.List;

/**
 * A province with its cities (Area/AreaSelect, asset "areainfo").
 */
public class ProvinceBean {
	private String regionname;
	private String pcode;
	private List<CityBean> city;

	public String getRegionname() {
		return regionname;
	}

	public String getPcode() {
		return pcode;
	}

	public List<CityBean> getCity() {
		return city;
	}

	public static class CityBean {
		private String name;
		private String pcode;

		public String getName() {
			return name;
		}

		public String getPcode() {
			return pcode;
		}
	}
}
