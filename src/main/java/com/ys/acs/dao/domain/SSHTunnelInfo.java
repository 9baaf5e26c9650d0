/*
 * Holds one SSH tunnel record for a device: its endpoint (ip, port, domain), state, sshEnable with
 * sshPort, pythonRunning with pythonPort, a description, and creation and expiry times. Every
 * field has a getter and setter, and toString prints them all.
 */
package com.ys.acs.dao.domain;

/**
 * One row of tbl_acs_ssh_tunnel.
 */
public class SSHTunnelInfo {
	private int id;
	private String sn;
	private String ip;
	/**
	 * Ports are primitive ints, so an unset port reads as 0 and cannot be told apart from a stored
	 * 0.
	 */
	private int port;
	private String domain;
	private String state;
	/**
	 * sshEnable and pythonRunning are flags kept as strings, not booleans; this class accepts any
	 * text for them.
	 */
	private String sshEnable;
	private int sshPort;
	private String pythonRunning;
	private int pythonPort;
	private String description;
	/**
	 * gmtCreate and gmtExpire are longs defaulting to 0; nothing here checks that expiry comes
	 * after creation.
	 */
	private long gmtCreate;
	private long gmtExpire;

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

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSshEnable() {
		return sshEnable;
	}

	public void setSshEnable(String sshEnable) {
		this.sshEnable = sshEnable;
	}

	public int getSshPort() {
		return sshPort;
	}

	public void setSshPort(int sshPort) {
		this.sshPort = sshPort;
	}

	public String getPythonRunning() {
		return pythonRunning;
	}

	public void setPythonRunning(String pythonRunning) {
		this.pythonRunning = pythonRunning;
	}

	public int getPythonPort() {
		return pythonPort;
	}

	public void setPythonPort(int pythonPort) {
		this.pythonPort = pythonPort;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public long getGmtExpire() {
		return gmtExpire;
	}

	public void setGmtExpire(long gmtExpire) {
		this.gmtExpire = gmtExpire;
	}

	@Override
	public String toString() {
		return "SSHTunnelInfo{" + "id=" + id + ", " + "sn=" + sn + ", " + "ip=" + ip + ", " + "port=" + port + ", " + "domain=" + domain + ", " + "state=" + state + ", " + "sshEnable=" + sshEnable + ", " + "sshPort=" + sshPort + ", " + "pythonRunning=" + pythonRunning + ", " + "pythonPort=" + pythonPort + ", " + "description=" + description + ", " + "gmtCreate=" + gmtCreate + ", " + "gmtExpire=" + gmtExpire + "}";
	}
}
