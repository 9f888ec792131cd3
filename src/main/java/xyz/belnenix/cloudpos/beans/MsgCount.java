/*
 * Serializable wrapper for a map from String keys to Integer counts.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;
import java.util.Map;

@SuppressWarnings("serial")
public class MsgCount implements Serializable {

	public Map<String, Integer> map;
}
