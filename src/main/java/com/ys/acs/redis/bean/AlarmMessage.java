/*
 * Holds one device alarm: the device sn, the event id, and params and time already flattened to
 * strings. Values are set only through the constructor, and toString formats them for logs.
 */
package com.ys.acs.redis.bean;

/**
 * One device alarm as it is queued on the Redis list "alarm".
 */
public class AlarmMessage {
	private String sn;
	private String eventId;
	/**
	 * A single string, unlike the parameter list held by AlarmMessageStruct.
	 */
	private String params;
	private String time;

	public AlarmMessage(String sn, String eventId, String params, String time) {
		this.sn = sn;
		this.eventId = eventId;
		this.params = params;
		this.time = time;
	}

	public String getSn() {
		return sn;
	}

	public String getEventId() {
		return eventId;
	}

	public String getParams() {
		return params;
	}

	public String getTime() {
		return time;
	}

	@Override
	public String toString() {
		return "AlarmMessage{" + "sn='" + sn + '\'' + ", eventId='" + eventId + '\'' + ", params='" + params + '\''
				+ ", time='" + time + '\'' + '}';
	}
}
