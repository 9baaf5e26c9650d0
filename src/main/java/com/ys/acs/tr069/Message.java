package com.ys.acs.tr069;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A message exchanged with a CPE. Every message the ACS creates gets its own id; a parsed message
 * takes the id of the envelope it came in.
 */
public abstract class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final AtomicLong SEQUENCE = new AtomicLong();

	private String id = "ACS-" + SEQUENCE.incrementAndGet();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
