/*
 * Holds process-wide settings in one lazily created shared instance: SSH connection settings,
 * connection-request credentials, a STUN port, a tunnel HTTP server address, a tunnel type and a
 * MyISAM flag. One of the two init overloads fills it from Properties or from a Map, and other
 * code reads it through getInstance() and the getters. Each overload fills a different subset of
 * fields, so fields the chosen overload skips keep their defaults.
 */
package com.ys.acs;

import java.io.File;
import java.util.Map;
import java.util.Properties;

public class Application {
	public static enum TunnelType {
		SSH, N2N
	}

	public static final int MAX_ENVELOPES = 1;
	public static final int WAIT_TIMEOUT = 120;
	public static final int PERIODIC_TIME = 60;
	public static final int RESPONSE_TIME_OUT = 5;
	public static final long TUNNEL_MIN_EXPIRE_TIME = 30;
	public static final long TUNNEL_MAX_EXPIRE_TIME = 24 * 60;
	public static final long TUNNEL_DEVIATION_TIME = 5;

	private int stunPort;

	private String sshUser;

	private String sshPwd;

	private String sshHost;

	private int sshPort;

	private String conReqUser;

	private String conReqPwd;

	private String tunnelHttpServer;

	/**
	 * Boxed, so it stays null until an init overload has run checkInnoDb.
	 */
	private Boolean isMyisamSupport;

	/**
	 * Only the Map overload of init sets this, always to SSH. After the Properties overload alone
	 * it stays null.
	 */
	private TunnelType tunnelType;

	/**
	 * Both init overloads write into this one object, so a second init call overwrites only the
	 * fields it covers and keeps the rest.
	 */
	private static Application app;

	public static final String PROPERTY_STUN_PORT = "stun_port";

	public static final String PROPERTY_SSH_USER = "ssh_user";
	public static final String PROPERTY_SSH_PASS = "ssh_pwd";
	public static final String PROPERTY_SSH_HOST = "ssh_host";
	public static final String PROPERTY_SSH_PORT = "ssh_port";

	public static final String PROPERTY_CPE_USER = "cpe_req_user";
	public static final String PROPERTY_CPE_PASS = "cpe_req_pwd";

	public static final String PROPERTY_TUNNEL_HTTP_SERVER = "tunnel_http_srv";

	public static Application getInstance() {
		if (null == app) {
			app = new Application();
		}
		return app;
	}

	// MyISAM support is flagged by the presence of a marker file
	private void checkInnoDb() {
		File file = new File("/clouddata/myacs/myisamsupport");
		// The file is checked once per init call, so creating or removing it later has no effect
		// until init runs again.
		setMyisamSupport(file.exists());
	}

	/**
	 * Requires stun_port and ssh_port to be present and numeric, because Integer.parseInt throws
	 * NumberFormatException on null or on text such as "22a". The tunnel server and tunnel type
	 * are left untouched.
	 */
	public static void init(Properties properties) {
		Application app = getInstance();
		app.setStunPort(Integer.parseInt(properties.getProperty(PROPERTY_STUN_PORT)));
		app.setSshUser(properties.getProperty(PROPERTY_SSH_USER));
		app.setSshPwd(properties.getProperty(PROPERTY_SSH_PASS));
		app.setSshHost(properties.getProperty(PROPERTY_SSH_HOST));
		app.setSshPort(Integer.parseInt(properties.getProperty(PROPERTY_SSH_PORT)));

		app.setConReqUser(properties.getProperty(PROPERTY_CPE_USER));
		app.setConReqPwd(properties.getProperty(PROPERTY_CPE_PASS));

		app.checkInnoDb();
	}

	/**
	 * ssh_port must be an Integer value here, not a String. A String such as "22" throws
	 * ClassCastException, and a missing key gives null, which fails when unboxed into
	 * setSshPort(int). The STUN port and connection-request credentials are not set.
	 */
	public static void init(Map<String, Object> dict) {
		Application app = getInstance();

		app.setSshUser((String) dict.get(PROPERTY_SSH_USER));
		app.setSshPwd((String) dict.get(PROPERTY_SSH_PASS));
		app.setSshHost((String) dict.get(PROPERTY_SSH_HOST));
		app.setSshPort((Integer) dict.get(PROPERTY_SSH_PORT));
		app.setTunnelHttpServer((String) dict.get(PROPERTY_TUNNEL_HTTP_SERVER));

		app.checkInnoDb();

		app.setTunnelType(TunnelType.SSH);
	}

	public String getTunnlHttpServer() {
		return tunnelHttpServer;
	}

	public void setTunnelHttpServer(String serverIP) {
		tunnelHttpServer = serverIP;
	}

	public int getStunPort() {
		return stunPort;
	}

	public void setStunPort(int port) {
		this.stunPort = port;
	}

	public String getSshUser() {
		return sshUser;
	}

	public void setSshUser(String sshUser) {
		this.sshUser = sshUser;
	}

	public String getSshPwd() {
		return sshPwd;
	}

	public void setSshPwd(String sshPwd) {
		this.sshPwd = sshPwd;
	}

	public String getSshHost() {
		return sshHost;
	}

	public void setSshHost(String sshHost) {
		this.sshHost = sshHost;
	}

	public int getSshPort() {
		return sshPort;
	}

	public void setSshPort(int sshPort) {
		this.sshPort = sshPort;
	}

	public String getConReqUser() {
		return conReqUser;
	}

	public void setConReqUser(String conReqUser) {
		this.conReqUser = conReqUser;
	}

	public String getConReqPwd() {
		return conReqPwd;
	}

	public void setConReqPwd(String conReqPwd) {
		this.conReqPwd = conReqPwd;
	}

	public Boolean getMyisamSupport() {
		return isMyisamSupport;
	}

	public void setMyisamSupport(Boolean myisamSupport) {
		isMyisamSupport = myisamSupport;
	}

	public TunnelType getTunnelType() {
		return tunnelType;
	}

	public void setTunnelType(TunnelType tunnelType) {
		this.tunnelType = tunnelType;
	}
}
