/*
 * Holds one reported alarm: an event id and the list of name/value parameters sent with it, with
 * toString printing both for logs.
 */
package com.ys.acs.dao.domain;

import com.ys.acs.tr069.struct.ParameterValueStruct;

import java.util.List;

/**
 * One alarm a device reports in X_Yeastar_GetAlarmResponse.
 */
public class AlarmMessageStruct {
	private String eventId;
	/**
	 * Null until setParams is called; the list passed in is stored as is, not copied.
	 */
	private List<ParameterValueStruct> params;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public List<ParameterValueStruct> getParams() {
		return params;
	}

	public void setParams(List<ParameterValueStruct> params) {
		this.params = params;
	}

	@Override
	public String toString() {
		return "AlarmMessageStruct{" + "eventId=" + eventId + ", " + "params=" + params + "}";
	}
}
