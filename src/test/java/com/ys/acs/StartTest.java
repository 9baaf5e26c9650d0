/*
 * Checks what StartServerContextListener does when the web app starts, so unlike SessionTest it
 * does not extend AcsTestServer: start rebuilds the database, seeds a tunnel row and three file
 * tasks, and only then starts the server, so the listener finds them. Tests read the resulting
 * rows and directories and the Application singleton, which the test shares with the app.
 */
package com.ys.acs;

import static com.ys.acs.AcsTestServer.row;
import static com.ys.acs.AcsTestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ys.NotFoundException;
import com.ys.acs.web.listener.StartServerContextListener;
import com.ys.config.Configuration;
import com.ys.util.ThreadFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The start of the web app: StartServerContextListener in the servlet container. */
public class StartTest {
    /**
     * Epoch seconds at class load; task creation times are set relative to it.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    private static long expiredUpload;
    private static long expiredFirmware;
    private static long youngConfig;

    @BeforeClass
    public static void start() throws Exception {
        AcsTestServer.createDatabase();
        sql("INSERT INTO tbl_acs_ssh_tunnel (sn, ip, state) VALUES ('SN-OLD', '10.1.1.1', 'connected')");
        sql("INSERT INTO tbl_acs_ssh_tunnel_port (ip, port) VALUES ('10.1.1.1', 40000)");
        // Created 4000 s and 3700 s ago, these two are expected to fail at start, while the one
        // from 100 s ago stays untouched, so the expiry limit lies between 100 and 3700 s.
        expiredUpload = task("upload", "upload_configuration", "start_trans", NOW - 4000);
        expiredFirmware = task("download", "delivery_upgrade_file", "executing", NOW - 3700);
        youngConfig = task("download", "delivery_configuration", "start_trans", NOW - 100);
        AcsTestServer.startServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        AcsTestServer.stop();
        // Stopping the app must also shut down the shared thread pool.
        assertTrue(ThreadFactory.getThreadInstance().isShutdown());
    }

    private static long task(String action, String task, String stage, long created) throws Exception {
        return sql("INSERT INTO tbl_acs_file_task (sn, action, task, stage, create_time) VALUES ('SN-OLD', ?, ?, ?, ?)",
                action, task, stage, created);
    }

    @Test
    public void startWritesServerIpAndLoadsSettings() throws Exception {
        assertEquals("127.0.0.1", row("SELECT server_ip FROM tbl_acs_config").get("server_ip"));
        assertEquals("127.0.0.1", row("SELECT ip FROM tbl_acs_ssh_tunnel").get("ip"));
        assertEquals("127.0.0.1", row("SELECT ip FROM tbl_acs_ssh_tunnel_port").get("ip"));

        Application app = Application.getInstance();
        assertEquals("tunnel", app.getSshUser());
        assertEquals("tunnel", app.getSshPwd());
        assertEquals("127.0.0.1", app.getSshHost());
        assertEquals(22, app.getSshPort());
        // startServer pointed tunnel_http_srv at the stub, so the app must have loaded that URL.
        assertEquals(row("SELECT tunnel_http_srv FROM tbl_acs_config").get("tunnel_http_srv"), app.getTunnlHttpServer());
        assertEquals(Application.TunnelType.SSH, app.getTunnelType());

        for (String dir : new String[] {"delivery_file/configure", "delivery_file/firmware", "upload_file/configure",
                "device_file/configure"}) {
            assertTrue(dir, Files.isDirectory(AcsTestServer.ACS_DIR.resolve(dir)));
        }
    }

    @Test
    public void serverIpOfMissingInterfaceIsEmpty() throws Exception {
        Path ipConf = AcsTestServer.ACS_DIR.resolve("ip.conf");
        Path ifname = AcsTestServer.ACS_DIR.resolve("ifname.conf");
        // Without ip.conf and with ifname.conf naming an interface that does not exist,
        // getServerIP must return an empty string.
        Files.delete(ipConf);
        Files.write(ifname, "nosuchif0\n".getBytes(StandardCharsets.UTF_8));
        try {
            assertEquals("", Configuration.getServerIP());
        } finally {
            // Puts the files back so later tests still see 127.0.0.1.
            Files.delete(ifname);
            Files.write(ipConf, "127.0.0.1\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void startWithoutConfigurationFailsWithItsCause() throws Exception {
        // With server_type 'none' the listener, called directly with a null event, must throw
        // IllegalStateException caused by NotFoundException; finally restores 'cwmp'.
        sql("UPDATE tbl_acs_config SET server_type = 'none'");
        try {
            new StartServerContextListener().contextInitialized(null);
            fail("started without a configuration");
        } catch (IllegalStateException e) {
            assertTrue(e.getCause() instanceof NotFoundException);
        } finally {
            sql("UPDATE tbl_acs_config SET server_type = 'cwmp'");
        }
    }

    @Test
    public void n2nSuperIpIsServerIpWhenExternalServerUnknown() throws Exception {
        assertEquals("127.0.0.1", row("SELECT super_ip FROM tbl_acs_n2n_tunnel_config").get("super_ip"));
    }

    @Test
    public void expiredTasksFailAtStart() throws Exception {
        // Expired tasks may be failed after the start returns, so this waits up to 50 × 100 ms for
        // the firmware task before checking all three.
        for (int i = 0; i < 50 && !"failed".equals(stage(expiredFirmware)); i++) {
            Thread.sleep(100);
        }
        Map<String, Object> upload = row("SELECT * FROM tbl_acs_file_task WHERE task_id = ?", expiredUpload);
        assertEquals("failed", upload.get("stage"));
        assertEquals("Expire Time Out", upload.get("reason"));
        assertEquals("failed", stage(expiredFirmware));
        assertEquals("start_trans", stage(youngConfig));
    }

    private static Object stage(long id) throws Exception {
        return row("SELECT stage FROM tbl_acs_file_task WHERE task_id = ?", id).get("stage");
    }
}
