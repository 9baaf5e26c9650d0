/*
 * Holds one GPS reading for a device (position, time and speed), with a toString for logs.
 */
package com.ys.acs.dao.domain;

/**
 * One GPS reading of a device.
 */
public class DeviceGpsInfo {
	/**
	 * Every field is boxed, so any of them can be null when unset, and toString then prints null
	 * for it.
	 */
	private Integer deviceId;
	private Float lat;
	private Float lng;
	private Long time;
	private Float speed;

	public Integer getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public Float getLat() {
		return lat;
	}

	public void setLat(Float lat) {
		this.lat = lat;
	}

	public Float getLng() {
		return lng;
	}

	public void setLng(Float lng) {
		this.lng = lng;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public Float getSpeed() {
		return speed;
	}

	public void setSpeed(Float speed) {
		this.speed = speed;
	}

	@Override
	public String toString() {
		return "DeviceGpsInfo{" + "deviceId=" + deviceId + ", " + "lat=" + lat + ", " + "lng=" + lng + ", " + "time=" + time + ", " + "speed=" + speed + "}";
	}
}
