/*
 * An immutable, serializable pair of event code and command key taken from an Inform.
 */
package com.ys.acs.tr069.struct;

import java.io.Serializable;

/**
 * One event of an Inform; it reads as its event code.
 */
public class EventStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String eventCode;
	private final String commandKey;

	public EventStruct(String eventCode, String commandKey) {
		this.eventCode = eventCode;
		this.commandKey = commandKey;
	}

	public String getEventCode() {
		return eventCode;
	}

	@Override
	public String toString() {
		// A null or empty key prints the code alone; otherwise the key follows in parentheses,
		// e.g. code X with key k1 reads X(k1).
		return commandKey == null || commandKey.isEmpty() ? eventCode : eventCode + "(" + commandKey + ")";
	}
}
