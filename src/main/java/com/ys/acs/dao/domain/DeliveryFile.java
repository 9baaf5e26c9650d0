package com.ys.acs.dao.domain;

/**
 * One row of tbl_acs_delivery_file: a file the ACS delivers; expect is JSON text with upload_ver and current_ver.
 */
public class DeliveryFile {
	private String md5;
	private String expect;

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getExpect() {
		return expect;
	}

	public void setExpect(String expect) {
		this.expect = expect;
	}
}
