/*
 * Handles SSH reverse tunnels for a device, going between this tunnel's fields and the
 * SSHTunnelInfo database record through SSHService. select loads a record into this instance, and
 * update and delete write it back or remove it. generate_x_tunnel_msg builds the tunnel RPC the
 * device is sent, and handle_x_tunnel_msgrsp reads the device's reply, setting state, times and
 * description that a later update can save. Times are whole epoch seconds.
 */
package com.ys.acs.web.service;

import com.ys.acs.Application;
import com.ys.acs.dao.domain.SSHTunnelInfo;
import com.ys.acs.tr069.Message;
import com.ys.acs.tr069.rpc.Fault;
import com.ys.acs.tr069.rpc.X_Yeastar_Tunnel;
import com.ys.acs.tr069.rpc.X_Yeastar_TunnelResponse;
import com.ys.acs.tr069.struct.TunnelStruct;
import com.ys.config.Configuration;

import java.io.IOException;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSHTunnel extends AbstractTunnel {

    private static final Logger LOG = LoggerFactory.getLogger(SSHTunnel.class);

    /**
     * Field names differ between the two sides: localIp maps to ip, webMappingPort to port,
     * sshdEnable to sshEnable, and the other ports map to sshPort and pythonPort.
     */
    private SSHTunnelInfo abs2DBInfo() {
        SSHTunnelInfo tunnelInfo = new SSHTunnelInfo();
        tunnelInfo.setId(this.getId());
        tunnelInfo.setSn(this.getSn());
        tunnelInfo.setIp(this.getLocalIp());
        tunnelInfo.setPort(this.getWebMappingPort());
        tunnelInfo.setDomain(this.getDomain());
        tunnelInfo.setState(this.getState());
        tunnelInfo.setSshEnable(this.getSshdEnable());
        tunnelInfo.setSshPort(this.getSshdMappingPort());
        tunnelInfo.setPythonRunning(this.getPythonRunning());
        tunnelInfo.setPythonPort(this.getPythonMappingPort());
        tunnelInfo.setDescription(this.getDescription());
        tunnelInfo.setGmtCreate(this.getGmtCreate());
        tunnelInfo.setGmtExpire(this.getGmtExpire());

        return tunnelInfo;
    }

    private void DBInfo2abs(SSHTunnelInfo tunnelInfo) {
        setId(tunnelInfo.getId());
        setSn(tunnelInfo.getSn());
        setLocalIp(tunnelInfo.getIp());
        setWebMappingPort(tunnelInfo.getPort());
        setDomain(tunnelInfo.getDomain());
        setState(tunnelInfo.getState());
        setSshdEnable(tunnelInfo.getSshEnable());
        setSshdMappingPort(tunnelInfo.getSshPort());
        setPythonRunning(tunnelInfo.getPythonRunning());
        setPythonMappingPort(tunnelInfo.getPythonPort());
        setDescription(tunnelInfo.getDescription());
        setGmtCreate(tunnelInfo.getGmtCreate());
        setGmtExpire(tunnelInfo.getGmtExpire());
    }

    /**
     * Overwrites this instance's fields with the stored record and returns this; a missing record
     * returns null and leaves the fields unchanged.
     */
    @Override
    public AbstractTunnel select(String sn) {
        SSHTunnelInfo tunnelInfo = SSHService.getSSHTunnelInfo(sn);
        if (tunnelInfo != null) {
            DBInfo2abs(tunnelInfo);
            return this;
        } else {
            return null;
        }
    }

    @Override
    public boolean insert() {
        return true;
    }

    @Override
    public boolean update() {
        SSHTunnelInfo tunnelInfo = abs2DBInfo();

        return SSHService.update(tunnelInfo);
    }

    @Override
    public boolean delete() {
        SSHTunnelInfo tunnelInfo = abs2DBInfo();
        return SSHService.cleanup(tunnelInfo);
    }

    @Override
    public String typeOut() {
        return "[SSH]";
    }

    /**
     * A port of 0 or less counts as unassigned and is skipped. The first IOException stops the
     * rest of the ports from being cleared and returns false.
     */
    @Override
    public boolean clearMappingPort() {
        try {
            if (this.getWebMappingPort() > 0) {
                SSHService.clearSSHPort(this.getWebMappingPort());
            }

            if (this.getSshdMappingPort() > 0) {
                SSHService.clearSSHPort(this.getSshdMappingPort());
            }

            if (this.getPythonMappingPort() > 0) {
                SSHService.clearSSHPort(this.getPythonMappingPort());
            }
        } catch (IOException e) {
            LOG.error("fuser clear ssh tunnel:", e);
            return false;
        }

        return true;
    }

    @Override
    public boolean buildMappingPort() {
        return true;
    }

    /**
     * The record is removed even if freeing ports fails; only the database cleanup result is
     * returned.
     */
    @Override
    public boolean clearupTunnel() {
        SSHTunnelInfo tunnelInfo = abs2DBInfo();
        clearMappingPort();
        return SSHService.cleanup(tunnelInfo);
    }

    @Override
    public boolean portIsWait(String sn) {
        return SSHService.portIsWait(sn);
    }

    @Override
    public boolean setPortUnused(String sn) {
        return SSHService.setPortUnused(sn);
    }

    @Override
    public Message generate_x_tunnel_msg() {
        X_Yeastar_Tunnel x_tunnel = new X_Yeastar_Tunnel();
        TunnelStruct tunnelStruct = new TunnelStruct();
        Application app = Application.getInstance();

        // Seconds left before expiry, e.g. gmtExpire of now+3600 gives 3600; an expired tunnel
        // gives a negative value.
        long duration = this.getGmtExpire() - (System.currentTimeMillis() / 1000);

        tunnelStruct.setUser(app.getSshUser());
        tunnelStruct.setPassword(app.getSshPwd());
        tunnelStruct.setRemoteIP(Configuration.getServerIP());
        tunnelStruct.setRemotePort(app.getSshPort());
        tunnelStruct.setBindPort(this.getWebMappingPort());
        tunnelStruct.setDuration(duration);

        x_tunnel.setTunnel(tunnelStruct);

        return x_tunnel;
    }

    @Override
    public int handle_x_tunnel_msgrsp(Message m_tr, String deviceKey) {
        int ret = 0;
        // The remaining time is taken before gmtCreate is reset, so success keeps the same
        // lifetime length from the moment of the reply.
        long duration = this.getGmtExpire() - (System.currentTimeMillis() / 1000);
        if (m_tr instanceof X_Yeastar_TunnelResponse) {
            X_Yeastar_TunnelResponse x_yeastar_tunnelResponse = (X_Yeastar_TunnelResponse) m_tr;
            ret = x_yeastar_tunnelResponse.getStatus();
            this.description = x_yeastar_tunnelResponse.getDescription();
        } else if (m_tr instanceof Fault) {
            // Results: 0 means success, the device's status is passed through as is, 1 means a
            // SOAP Fault and -2 means an unexpected message type.
            ret = 1;
            Fault f = (Fault) m_tr;
            description = f.getFaultString();
            LOG.error("{} X_Yeastar_Tunnel reponse fault, code: {} {}, detail: {}", deviceKey, f.getFaultCode(),
                    f.getFaultString(), f.getDetailFault());
        } else {
            ret = -2;
            LOG.error("{} x_yeastar_tunnel response is not expect.", deviceKey);
        }

        if (ret == 0) {

            // Example: with 1800 seconds left, gmtCreate becomes now and gmtExpire becomes
            // now+1800.
            long gmtCreate = Calendar.getInstance().getTimeInMillis()/1000;
            this.setGmtCreate(gmtCreate);
            this.setGmtExpire(gmtCreate + duration);

            this.setState("connected");
            this.setDescription(null);

        } else {
            // On failure the domain is cleared, and the reply's description or fault string is
            // kept so it can be saved with the record.
            this.setState("failed");
            this.setDomain(null);
            this.setDescription(this.description);
            LOG.error("{} punch SSH tunnel failed, state: {} {}", deviceKey, ret, this.description);
        }

        return ret;
    }
}
