/*
 * Holds one device record: identity (id, sn, MAC, model), firmware, hardware and version strings,
 * auth fields, state and event data, timestamps and further status text. Every field has a setter,
 * but several have no getter, so other code sees them only through toString, which prints all of
 * them.
 */
package com.ys.acs.dao.domain;

/**
 * One row of tbl_acs_device.
 */
public class DeviceInfo {
	/**
	 * Primitive int, so an unset id reads as 0.
	 */
	private int id;
	private String sn;
	/**
	 * Written through setMAC only; there is no getter, so its value is visible only in toString.
	 */
	private String MAC;
	private String model;
	private String firmware;
	private String hardware;
	/**
	 * sysVersion, sysWebVersion and appWebVersion, like authCode and authType below, have setters
	 * but no getters.
	 */
	private String sysVersion;
	private String sysWebVersion;
	private String appVersion;
	private String appWebVersion;
	private String authCode;
	private String authType;
	private String state;
	/**
	 * An int defaulting to 0, unlike the string event field below.
	 */
	private int triggerEvent;
	private String event;
	private String url;
	/**
	 * GMTCreate and GMTLast are longs defaulting to 0; only GMTLast has a getter.
	 */
	private long GMTCreate;
	private long GMTLast;
	/**
	 * Set-only int with no getter; it defaults to 0.
	 */
	private int abandon;
	/**
	 * gps, pn and uptime are stored as raw strings; nothing in this class parses or checks them.
	 */
	private String gps;
	private String pn;
	private String uptime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setMAC(String MAC) {
		this.MAC = MAC;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public String getHardware() {
		return hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public void setSysVersion(String sysVersion) {
		this.sysVersion = sysVersion;
	}

	public void setSysWebVersion(String sysWebVersion) {
		this.sysWebVersion = sysWebVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAppWebVersion(String appWebVersion) {
		this.appWebVersion = appWebVersion;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getTriggerEvent() {
		return triggerEvent;
	}

	public void setTriggerEvent(int triggerEvent) {
		this.triggerEvent = triggerEvent;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setGMTCreate(long GMTCreate) {
		this.GMTCreate = GMTCreate;
	}

	public long getGMTLast() {
		return GMTLast;
	}

	public void setGMTLast(long GMTLast) {
		this.GMTLast = GMTLast;
	}

	public void setAbandon(int abandon) {
		this.abandon = abandon;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getUptime() {
		return uptime;
	}

	public void setUptime(String uptime) {
		this.uptime = uptime;
	}

	@Override
	public String toString() {
		return "DeviceInfo{" + "id=" + id + ", " + "sn=" + sn + ", " + "MAC=" + MAC + ", " + "model=" + model + ", " + "firmware=" + firmware + ", " + "hardware=" + hardware + ", " + "sysVersion=" + sysVersion + ", " + "sysWebVersion=" + sysWebVersion + ", " + "appVersion=" + appVersion + ", " + "appWebVersion=" + appWebVersion + ", " + "authCode=" + authCode + ", " + "authType=" + authType + ", " + "state=" + state + ", " + "triggerEvent=" + triggerEvent + ", " + "event=" + event + ", " + "url=" + url + ", " + "GMTCreate=" + GMTCreate + ", " + "GMTLast=" + GMTLast + ", " + "abandon=" + abandon + ", " + "gps=" + gps + ", " + "pn=" + pn + ", " + "uptime=" + uptime + "}";
	}
}
