package com.ys.acs.dao.domain;

/**
 * One row of tbl_acs_delivery_file: a file the ACS delivers; expect is JSON text with upload_ver and current_ver.
 */
public class DeliveryFile {
	private int file_id;
	private String md5;
	private String expect;

	public int getFile_id() {
		return file_id;
	}

	public void setFile_id(int file_id) {
		this.file_id = file_id;
	}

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

	@Override
	public String toString() {
		return "DeliveryFile{" + "file_id=" + file_id + ", " + "md5=" + md5 + ", " + "expect=" + expect + "}";
	}
}
