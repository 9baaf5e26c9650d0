/*
 * Plain holder for a device config-file record: the sn, a force_updating flag kept as text, and
 * update_time as a long.
 */
package com.ys.acs.dao.domain;

/**
 * One row of tbl_acs_device_config_file: when a device's configuration was last uploaded.
 */
public class DeviceConfigFile {
	private String sn;
	private String force_updating;
	/**
	 * A primitive long, so an unset time reads as 0 rather than null.
	 */
	private long update_time;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getForce_updating() {
		return force_updating;
	}

	public void setForce_updating(String force_updating) {
		this.force_updating = force_updating;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	@Override
	public String toString() {
		return "DeviceConfigFile{" + "sn=" + sn + ", " + "force_updating=" + force_updating + ", " + "update_time=" + update_time + "}";
	}
}
