/*
 * Holds the code string SUCSSES as a public static field that is not final.
 */
package xyz.belnenix.fwlib.http.result;

public class ResultCode {

	public static String SUCSSES="0000";
}
