/*
 * Plain holder of a display flag, title text and a chosen account.
 */
package xyz.belnenix.cloudpos.beans;

public class Largesser {
	
	public int flag;//0,1,2:三种不同情况下显示界面

	public String belongTo;//显示标题文字

	public String phoneNum;//已选择的转账账号
}
