/*
 * Checks how the ACS handles a device's SSH tunnel during periodic, value-change and boot
 * sessions. Each test seeds tbl_acs_ssh_tunnel or tbl_acs_ssh_tunnel_port with a state, lets a
 * simulated CPE report Device.Yeastar.Tunnel values, and runs a session. It then checks the
 * X_Yeastar_Tunnel RPC, the values the ACS set back on the CPE, the row afterwards and the nginx
 * conf written under NGINX_DIR. The states covered are punch, connected, closing and close_wait
 * ports.
 */
package com.ys.acs;

import static com.ys.acs.AcsTestServer.device;
import static com.ys.acs.AcsTestServer.row;
import static com.ys.acs.AcsTestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.Test;

/** A device's SSH tunnel, run through the tunnel server stand-in. */
public class TunnelTest extends AcsTestServer {

    /**
     * Seconds, the unit gmt_expire and gmt_create are compared in.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The CPE reports https on web port 443 and sshd enabled on 22; these values reappear as
     * RemotePort 22 and ssh_enable "enable".
     */
    private static Cpe cpe(String sn, String state, int port, long expire) throws Exception {
        device(sn);
        sql("INSERT INTO tbl_acs_ssh_tunnel (sn, port, state, gmt_expire) VALUES (?, ?, ?, ?)", sn, port, state, expire);
        Cpe cpe = new Cpe(sn);
        cpe.params.put("Device.Yeastar.Tunnel.WebProtocol", "https");
        cpe.params.put("Device.Yeastar.Tunnel.WebPort", "443");
        cpe.params.put("Device.Yeastar.Tunnel.SshdPort", "22");
        cpe.params.put("Device.Yeastar.Tunnel.SshdEnable", "1");
        return cpe;
    }

    /**
     * Returns null once the ACS has deleted the tunnel row.
     */
    private static Map<String, Object> tunnel(String sn) throws Exception {
        return row("SELECT * FROM tbl_acs_ssh_tunnel WHERE sn = ?", sn);
    }

    @Test
    public void punchedTunnelIsEstablished() throws Exception {
        // In the punch state with port 0, the ACS must obtain a port from the tunnel server, whose
        // getFreePort binds a ServerSocket to port 0 to find a free one.
        Cpe cpe = cpe("SN-TUN", "punch", 0, now() + 600);
        cpe.session("2 PERIODIC");

        Cpe.Rpc rpc = cpe.last("X_Yeastar_Tunnel");
        assertEquals("tunnel", rpc.args.get("User"));
        assertEquals("tunnel", rpc.args.get("Password"));
        assertEquals("127.0.0.1", rpc.args.get("RemoteIP"));
        assertEquals("22", rpc.args.get("RemotePort"));
        // Duration is the time left until gmt_expire, about 600 seconds, with 2 seconds of slack
        // for time spent in the session.
        assertTrue(Math.abs(Long.parseLong(rpc.args.get("Duration")) - 600) <= 2);
        int port = Integer.parseInt(rpc.args.get("BindPort"));
        assertTrue(port > 0);

        Map<String, Object> t = tunnel("SN-TUN");
        assertEquals("connected", t.get("state"));
        assertEquals("SN-TUN.tunnel.localhost", t.get("domain"));
        assertEquals(port, t.get("port"));
        assertEquals("127.0.0.1", t.get("ip"));
        assertEquals("enable", t.get("ssh_enable"));
        // ssh_port is the bound port plus one, for example 45001 for a BindPort of 45000.
        assertEquals(port + 1, t.get("ssh_port"));
        assertTrue(Math.abs((Long) t.get("gmt_create") - now()) <= 2);
        assertTrue(Math.abs((Long) t.get("gmt_expire") - (Long) t.get("gmt_create") - 600) <= 2);
        // The server block proxies the device's domain to the bound port using the protocol the
        // CPE reported.
        String conf = new String(Files.readAllBytes(AcsTestServer.NGINX_DIR.resolve("SN-TUN.conf")), StandardCharsets.UTF_8);
        assertTrue(conf, conf.contains("server_name SN-TUN.tunnel.localhost;"));
        assertTrue(conf, conf.contains("proxy_pass https://127.0.0.1:" + port + ";"));
    }

    @Test
    public void refusedTunnelFails() throws Exception {
        Cpe cpe = cpe("SN-TUNFAULT", "punch", 0, now() + 600);
        // The CPE faults the tunnel RPC with this text; the row becomes failed, keeps the text as
        // description, and gets no domain.
        cpe.tunnelFault = "no route to server";
        cpe.session("2 PERIODIC");

        Map<String, Object> t = tunnel("SN-TUNFAULT");
        assertEquals("failed", t.get("state"));
        assertEquals("no route to server", t.get("description"));
        assertNull(t.get("domain"));
    }

    @Test
    public void remainTimeIsResyncedWhenItDrifts() throws Exception {
        // gmt_expire is about 1000 seconds away but the device reports 500, so the ACS sets
        // RemainTime back to about 1000; a report of 998 is close enough that no
        // SetParameterValues is sent.
        Cpe cpe = cpe("SN-DRIFT", "connected", 45101, now() + 1000);
        cpe.params.put("Device.Yeastar.Tunnel.RemainTime", "500");
        cpe.session("2 PERIODIC");
        assertTrue(Math.abs(Long.parseLong(cpe.params.get("Device.Yeastar.Tunnel.RemainTime")) - 1000) <= 2);

        Cpe inTime = cpe("SN-INTIME", "connected", 45111, now() + 1000);
        inTime.params.put("Device.Yeastar.Tunnel.RemainTime", "998");
        assertFalse(inTime.session("2 PERIODIC").contains("SetParameterValues"));
    }

    @Test
    public void closingTunnelIsZeroedAndRemoved() throws Exception {
        // The conf is written beforehand so its deletion proves the ACS asked the tunnel server to
        // remove it.
        Path conf = AcsTestServer.NGINX_DIR.resolve("SN-CLOSE.conf");
        Files.write(conf, "server {}".getBytes(StandardCharsets.UTF_8));
        Cpe cpe = cpe("SN-CLOSE", "closing", 45121, now() + 1000);
        cpe.params.put("Device.Yeastar.Tunnel.RemainTime", "900");
        cpe.session("2 PERIODIC");

        assertEquals("0", cpe.params.get("Device.Yeastar.Tunnel.RemainTime"));
        assertFalse(Files.exists(conf));
        assertNull(tunnel("SN-CLOSE"));
    }

    @Test
    public void bootstrapOrOpeningZeroRemovesTunnel() throws Exception {
        // A bootstrap event, or Opening reported as 0 in a value change, deletes a connected
        // tunnel row.
        cpe("SN-BOOTSTRAP", "connected", 45131, now() + 1000).session("0 BOOTSTRAP");
        assertNull(tunnel("SN-BOOTSTRAP"));

        Cpe cpe = cpe("SN-OPENING", "connected", 45141, now() + 1000);
        cpe.params.put("Device.Yeastar.Tunnel.Opening", "0");
        cpe.session("4 VALUE CHANGE");
        assertNull(tunnel("SN-OPENING"));
    }

    @Test
    public void protocolChangeRebuildsMappedPorts() throws Exception {
        // With port 45151 the rebuilt mapping gives ssh_port 45152 (port + 1) and python_port
        // 55151 (port + 10000).
        Cpe cpe = cpe("SN-PROTO", "connected", 45151, now() + 1000);
        cpe.params.put("Device.Yeastar.Tunnel.ProtocolChanging", "1");
        cpe.params.put("Device.Yeastar.Tunnel.RemainTime", "1000");
        cpe.params.put("Device.Yeastar.Tunnel.PythonRunning", "1");
        cpe.session("4 VALUE CHANGE");

        Map<String, Object> t = tunnel("SN-PROTO");
        assertEquals("enable", t.get("ssh_enable"));
        assertEquals(45152, t.get("ssh_port"));
        assertEquals("yes", t.get("python_running"));
        assertEquals(55151, t.get("python_port"));
    }

    @Test
    public void closeWaitPortIsClosedOnDeviceOrReleased() throws Exception {
        // A close_wait port row with no tunnel row: if the device still reports its tunnel
        // running, RemainTime is set to 0 so the device closes it; otherwise the port is released
        // as unused.
        sql("INSERT INTO tbl_acs_ssh_tunnel_port (ip, port, sn, state) VALUES ('127.0.0.1', 45161, 'SN-WAITRUN', 'close_wait')");
        Cpe running = new Cpe("SN-WAITRUN");
        device("SN-WAITRUN");
        running.params.put("Device.Yeastar.Tunnel.TunnelRunning", "true");
        running.params.put("Device.Yeastar.Tunnel.RemainTime", "300");
        running.session("2 PERIODIC");
        assertEquals("0", running.params.get("Device.Yeastar.Tunnel.RemainTime"));

        sql("INSERT INTO tbl_acs_ssh_tunnel_port (ip, port, sn, state) VALUES ('127.0.0.1', 45171, 'SN-WAITIDLE', 'close_wait')");
        Cpe idle = new Cpe("SN-WAITIDLE");
        device("SN-WAITIDLE");
        idle.params.put("Device.Yeastar.Tunnel.TunnelRunning", "false");
        idle.session("2 PERIODIC");
        assertEquals("unused", row("SELECT state FROM tbl_acs_ssh_tunnel_port WHERE port = 45171").get("state"));
    }
}
