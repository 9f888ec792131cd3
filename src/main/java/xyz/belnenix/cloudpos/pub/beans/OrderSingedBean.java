/*
 * Holds the fields of one signed purchase slip as plain strings, with no checks or conversion.
 * OrderSignedFragment gets it from Gson when it parses the "Signedorder"/"Sel" reply, then reads
 * it to fill its labels and signature image. Every field starts as null and stays null if the JSON
 * lacks its key.
 */
package xyz.belnenix.cloudpos.pub.beans;

/**
 * cmd	支付命令
 appidentifier	应用标识
 pid	商户系统订单号
 mername	商户名称
 merid	商户号
 tid	设备号
 batchno	批次号
 voucher	凭证号
 trandate	交易日期
 trantime	交易时间
 retrefno	系统参考号
 bankcardnum	银行卡号
 userimg	用户签名图片
 pmobile	商户手机号
 id	订单号
 */
public class OrderSingedBean {


	/**
	 * Not in the field list above. It is passed straight through by its getter and setter and is
	 * not read in OrderSignedFragment.
	 */
	private String trace;
	private String tid;
	private String batchno;
	private String voucher;
	private String trandate;
	private String trantime;
	private String retrefno;
	private String userimg;
	private String pmobile;
	private String cmd;
	private String appidentifier;
	private String pid ;
	private String id;
	private String bankcardnum;
	/**
	 * num, tranmoney and userimg_code have getters but no setters. They only get values when Gson
	 * writes the fields directly during parsing.
	 */
	private String num;
	private String tranmoney;
	/**
	 * Signature as hex-encoded JBIG data.
	 */
	private String userimg_code;


	private String mername;
	private String merid;

	/**
	 * Each accessor only reads or writes its own field, so a value is returned exactly as the JSON
	 * or the caller supplied it.
	 */
	public String getMername() {
		return mername;
	}
	public void setMerid(String merid) {
		this.merid = merid;
	}
	public String getMerid() {
		return merid;
	}
	public void setMername(String mername) {
		this.mername = mername;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTrace() {
		return trace;
	}
	public void setTrace(String trace) {
		this.trace = trace;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getBatchno() {
		return batchno;
	}
	public void setBatchno(String batchno) {
		this.batchno = batchno;
	}
	public String getVoucher() {
		return voucher;
	}
	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}
	public String getTrandate() {
		return trandate;
	}
	public void setTrandate(String trandate) {
		this.trandate = trandate;
	}
	public String getTrantime() {
		return trantime;
	}
	public void setTrantime(String trantime) {
		this.trantime = trantime;
	}
	public String getRetrefno() {
		return retrefno;
	}
	public void setRetrefno(String retrefno) {
		this.retrefno = retrefno;
	}
	public String getUserimg() {
		return userimg;
	}
	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}
	public String getPmobile() {
		return pmobile;
	}
	public void setPmobile(String pmobile) {
		this.pmobile = pmobile;
	}
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getAppidentifier() {
		return appidentifier;
	}
	public void setAppidentifier(String appidentifier) {
		this.appidentifier = appidentifier;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getBankcardnum() {
		return bankcardnum;
	}
	public void setBankcardnum(String bankcardnum) {
		this.bankcardnum = bankcardnum;
	}

	/**
	 * The fragment shows the amount it got from its intent, not this value.
	 */
	public String getNum() {
		return num;
	}
	public String getTranmoney() {
		return tranmoney;
	}
	public String getUserimg_code() {
		return userimg_code;
	}

}
