/*
 * Holds one order's values as plain strings, plus a decoded driver picture, for the order list to
 * display. Every field starts null, and each is read and written only through its own
 * getter/setter pair, with no checks or conversion. The list adapter reads `ss` as a two-digit
 * state code and `me` as "1" once the order is rated. It also reads `im` and `bitmap` for the
 * driver picture, so whoever fills an instance must set these before its row is drawn.
 */
package com.miraRen.activity.myDrivingService;

import android.graphics.Bitmap;

/**
 * 用来封装订单信息
 */
public class OrderInfo {
	/**
	 * The list row shows this after the "单号:" prefix, and it is passed as the orderId extra to the
	 * comment and details screens.
	 */
	private String on											= null; //订单编号
	private String os											= null;
	/**
	 * Must be non-null when a row is drawn, because the adapter calls trim() on it without a null
	 * check. Codes "01" to "10" and "20" to "24" each get a label, and any other value leaves the
	 * row's previous status text in place.
	 */
	private String ss											= null; //订单状态
	private String ti											= null; //时间
	private String ot											= null;
	private String mr											= null;
	private String mn											= null;
	private String mt											= null;
	/**
	 * Sent as the driverNo extra to the position and comment screens, and passed to the
	 * call-record thread after dialling the driver.
	 */
	private String dn											= null; //司机账号
	private String dr											= null; //司机姓名
	private String sa											= null;
	private String fa											= null;
	private String ea											= null;
	/**
	 * Only a trimmed "1" counts as rated. Null or any other value enables the rating button while
	 * the state is "07", "08" or "09".
	 */
	private String me											= null; //是否评价过
	private String rt											= null;
	private String st											= null;
	private String bt											= null;
	
	private String cw											= null;
	private String dth											= null;
	private String ch											= null;
	private String eh											= null;
	private String ee			  								= null;
	private String py				   							= null;
	private String re			  								= null;
	private String pt			 								= null;
	private String pc											= null;
	private String rr											= null;
	private String ul											= null;

	/**
	 * The adapter sets this string as the driver ImageView's tag before it asks ImageUtils to load
	 * the picture.
	 */
	private String im											= null; //司机的头像
	private String jg											= null; //司机的籍贯
	/**
	 * A null or blank value makes the call-driver button show a toast instead of the confirm
	 * dialog.
	 */
	private String dt											= null; //司机的电话
	/**
	 * While this is null the row shows the default driver drawable. The field holds the Bitmap
	 * reference it was given, so the picture stays in memory as long as this order does.
	 */
	private Bitmap bitmap										= null; //司机的头像的bitmap格式
	

	public Bitmap getBitmap() {
		return bitmap;
	}
	public String getBt() {
		return bt;
	}
	public String getCh() {
		return ch;
	}
	public String getCw() {
		return cw;
	}
	public String getDn() {
		return dn;
	}
	public String getDr() {
		return dr;
	}
	public String getDt() {
		return dt;
	}
	public String getDth() {
		return dth;
	}
	public String getEa() {
		return ea;
	}
	public String getEe() {
		return ee;
	}
	public String getEh() {
		return eh;
	}
	public String getFa() {
		return fa;
	}
	public String getIm() {
		return im;
	}
	public String getJg() {
		return jg;
	}
	public String getMe() {
		return me;
	}
	public String getMn() {
		return mn;
	}
	public String getMr() {
		return mr;
	}
	public String getMt() {
		return mt;
	}
	public String getOn() {
		return on;
	}
	public String getOs() {
		return os;
	}
	public String getOt() {
		return ot;
	}
	public String getPc() {
		return pc;
	}
	public String getPt() {
		return pt;
	}
	public String getPy() {
		return py;
	}
	public String getRe() {
		return re;
	}
	public String getRr() {
		return rr;
	}
	public String getRt() {
		return rt;
	}
	public String getSa() {
		return sa;
	}
	public String getSs() {
		return ss;
	}
	public String getSt() {
		return st;
	}
	public String getTi() {
		return ti;
	}
	public String getUl() {
		return ul;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public void setBt(String bt) {
		this.bt = bt;
	}
	public void setCh(String ch) {
		this.ch = ch;
	}
	public void setCw(String cw) {
		this.cw = cw;
	}
	public void setDn(String dn) {
		this.dn = dn;
	}
	public void setDr(String dr) {
		this.dr = dr;
	}
	public void setDt(String dt) {
		this.dt = dt;
	}
	public void setDth(String dth) {
		this.dth = dth;
	}
	public void setEa(String ea) {
		this.ea = ea;
	}
	public void setEe(String ee) {
		this.ee = ee;
	}
	public void setEh(String eh) {
		this.eh = eh;
	}
	public void setFa(String fa) {
		this.fa = fa;
	}
	public void setIm(String im) {
		this.im = im;
	}
	public void setJg(String jg) {
		this.jg = jg;
	}
	public void setMe(String me) {
		this.me = me;
	}
	public void setMn(String mn) {
		this.mn = mn;
	}
	public void setMr(String mr) {
		this.mr = mr;
	}
	public void setMt(String mt) {
		this.mt = mt;
	}
	public void setOn(String on) {
		this.on = on;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public void setOt(String ot) {
		this.ot = ot;
	}
	public void setPc(String pc) {
		this.pc = pc;
	}
	public void setPt(String pt) {
		this.pt = pt;
	}
	public void setPy(String py) {
		this.py = py;
	}
	public void setRe(String re) {
		this.re = re;
	}
	public void setRr(String rr) {
		this.rr = rr;
	}
	public void setRt(String rt) {
		this.rt = rt;
	}
	public void setSa(String sa) {
		this.sa = sa;
	}
	public void setSs(String ss) {
		this.ss = ss;
	}
	public void setSt(String st) {
		this.st = st;
	}
	public void setTi(String ti) {
		this.ti = ti;
	}
	public void setUl(String ul) {
		this.ul = ul;
	}
}
