/*
 * Plain holder of seven string fields, all null until set. CommentListAdapter reads ec as a star
 * level and shows an, ot and er in the client, time and comment text views.
 */
package com.miraRen.activity.driverDetails;

public class Comment {
	private String ot = null;
	private String et = null;
	private String ta = null;
	private String an = null;
	private String ec = null;
	private String er = null;
	private String ke = null;
	public String getAn() {
		return an;
	}
	public String getEc() {
		return ec;
	}
	public String getEr() {
		return er;
	}
	public String getEt() {
		return et;
	}

	public String getKe() {
		return ke;
	}

	public String getOt() {
		return ot;
	}
	public String getTa() {
		return ta;
	}
	public void setAn(String an) {
		this.an = an;
	}
	public void setEc(String ec) {
		this.ec = ec;
	}
	public void setEr(String er) {
		this.er = er;
	}
	public void setEt(String et) {
		this.et = et;
	}

	public void setKe(String ke) {
		this.ke = ke;
	}

	public void setOt(String ot) {
		this.ot = ot;
	}
	public void setTa(String ta) {
		this.ta = ta;
	}

}
