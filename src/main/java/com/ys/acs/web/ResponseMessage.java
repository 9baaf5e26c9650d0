/*
 * The tunnel server's JSON answer as a plain bean, filled through its setters when TunnelService
 * parses the answer. message has a setter but no getter, so it shows only through toString.
 */
package com.ys.acs.web;

import java.util.Map;

/**
 * The tunnel server's JSON answer: {"success": ..., "message": ..., "data": {...}}.
 */
public class ResponseMessage {
	private boolean success;
	private String message;
	private Map<String, Object> data;

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "ResponseMessage{success=" + success + ", message=" + message + ", data=" + data + "}";
	}
}
