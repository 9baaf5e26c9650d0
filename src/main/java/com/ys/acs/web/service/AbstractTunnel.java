/*
 * Holds one device's tunnel record and declares what each tunnel type must supply: loading and
 * saving the record, handling server-side mapping ports, and building and answering the device's
 * tunnel RPC. Beyond getters, setters and toString, the class has no logic of its own, so every
 * rule about how the fields relate lives in the subclasses. TunnelService creates a new instance
 * for each call. It then either selects a record into that instance or calls the sn-based port
 * methods on it directly.
 */
package com.ys.acs.web.service;

import com.ys.acs.tr069.Message;

/**
 * A device's tunnel to this server, whatever carries it. The subclass stores it and speaks the
 * device's tunnel RPC.
 */
public abstract class AbstractTunnel {

    /**
     * Unset numeric fields read as 0 and unset strings as null; nothing here checks that a record
     * was loaded before a field is used.
     */
    private int id;
    private String sn;
    private String localIp;
    private int webMappingPort;
    private String domain;
    private String state;
    private String sshdEnable;
    private int sshdMappingPort;
    private String pythonRunning;
    private int pythonMappingPort;
    /**
     * Protected, unlike every other field, so a subclass can set it directly.
     */
    protected String description;
    private long gmtCreate;
    private long gmtExpire;
    private String deviceWebProtocol;
    /**
     * deviceWebPort and deviceSshdPort have setters but no getters, so outside this class they are
     * visible only through toString.
     */
    private int deviceWebPort;
    private int deviceSshdPort;
    private String deviceIp;

    /**
     * Loads the tunnel of sn into this object and returns it, or returns null when there is none.
     */
    public abstract AbstractTunnel select(String sn);

    /**
     * insert, update and delete take no arguments, so they can work only from the state already
     * held in this object.
     */
    public abstract boolean insert();

    public abstract boolean update();

    public abstract boolean delete();

    public abstract String typeOut();

    /**
     * clearMappingPort, buildMappingPort and clearupTunnel likewise take no arguments and act on
     * this object's state, each returning a boolean.
     */
    public abstract boolean clearMappingPort();

    public abstract boolean buildMappingPort();

    public abstract boolean clearupTunnel();

    /**
     * Unlike the other operations, portIsWait and setPortUnused take the serial number as an
     * argument. TunnelService calls them on a new instance that was never selected, so an
     * implementation must not rely on this object's fields.
     */
    public abstract boolean portIsWait(String sn);

    public abstract boolean setPortUnused(String sn);

    /**
     * Builds the message to send to the device from this object's state; it takes no arguments.
     */
    public abstract Message generate_x_tunnel_msg();

    /**
     * Receives the device's reply as m_tr together with deviceKey and returns an int whose values
     * each subclass defines.
     */
    public abstract int handle_x_tunnel_msgrsp(Message m_tr, String deviceKey);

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

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public int getWebMappingPort() {
        return webMappingPort;
    }

    public void setWebMappingPort(int webMappingPort) {
        this.webMappingPort = webMappingPort;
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

    public String getSshdEnable() {
        return sshdEnable;
    }

    public void setSshdEnable(String sshdEnable) {
        this.sshdEnable = sshdEnable;
    }

    public int getSshdMappingPort() {
        return sshdMappingPort;
    }

    public void setSshdMappingPort(int sshdMappingPort) {
        this.sshdMappingPort = sshdMappingPort;
    }

    public String getPythonRunning() {
        return pythonRunning;
    }

    public void setPythonRunning(String pythonRunning) {
        this.pythonRunning = pythonRunning;
    }

    public int getPythonMappingPort() {
        return pythonMappingPort;
    }

    public void setPythonMappingPort(int pythonMappingPort) {
        this.pythonMappingPort = pythonMappingPort;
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

    public String getDeviceWebProtocol() {
        return deviceWebProtocol;
    }

    public void setDeviceWebProtocol(String deviceWebProtocol) {
        this.deviceWebProtocol = deviceWebProtocol;
    }

    public void setDeviceWebPort(int deviceWebPort) {
        this.deviceWebPort = deviceWebPort;
    }

    public void setDeviceSshdPort(int deviceSshdPort) {
        this.deviceSshdPort = deviceSshdPort;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    @Override
    public String toString() {
        // typeOut supplies the label, so a subclass's typeOut runs whenever the object is printed;
        // deviceIp is the one field left out.
        return typeOut() + "{id=" + id + ", sn=" + sn + ", localIp=" + localIp + ", webMappingPort=" + webMappingPort
                + ", domain=" + domain + ", state=" + state + ", sshdEnable=" + sshdEnable + ", sshdMappingPort="
                + sshdMappingPort + ", pythonRunning=" + pythonRunning + ", pythonMappingPort=" + pythonMappingPort
                + ", description=" + description + ", gmtCreate=" + gmtCreate + ", gmtExpire=" + gmtExpire
                + ", deviceWebProtocol=" + deviceWebProtocol + ", deviceWebPort=" + deviceWebPort
                + ", deviceSshdPort=" + deviceSshdPort + "}";
    }
}
