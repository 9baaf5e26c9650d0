/*
 * A mutable, serializable set of tunnel settings, filled through setters and read by
 * X_Yeastar_Tunnel when it builds its request. The ports and the duration are primitives, so any
 * left unset read as 0 and are sent as 0, while unset strings stay null.
 */
package com.ys.acs.tr069.struct;

import java.io.Serializable;

/**
 * What a device needs to open its SSH tunnel to the server.
 */
public class TunnelStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user;
	private String password;
	private String remoteIP;
	private int remotePort;
	private int bindPort;
	/**
	 * Held as a long, unlike the int ports, and sent to the device as its decimal text.
	 */
	private long duration;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRemoteIP() {
		return remoteIP;
	}

	public void setRemoteIP(String remoteIP) {
		this.remoteIP = remoteIP;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public int getBindPort() {
		return bindPort;
	}

	public void setBindPort(int bindPort) {
		this.bindPort = bindPort;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
