/*
 * Runs the server's startup and shutdown around the servlet context's lifetime. On start it checks
 * the version, writes this server's IP to the database, sets up the N2N tunnel settings, loads the
 * "cwmp" properties into Application, prepares the transfer directory and schedules
 * ClearExpireFileTask. On stop it shuts the shared ThreadFactory pool, deregisters JDBC drivers
 * and stops the one-thread cleanup scheduler.
 */
package com.ys.acs.web.listener;

import com.ys.acs.Application;
import com.ys.acs.ClearExpireFileTask;
import com.ys.acs.VERSION;
import com.ys.acs.dao.domain.N2NTunnelConfig;
import com.ys.acs.web.service.N2NService;
import com.ys.acs.web.service.TransferService;
import com.ys.config.Configuration;
import com.ys.util.ThreadFactory;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebListener
public class StartServerContextListener implements ServletContextListener {

    private static final Logger LOG = LoggerFactory.getLogger(StartServerContextListener.class.getName());

    /**
     * thread pool for clearing expired tasks
     */
    private ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);

    /**
     * Order matters: the database is set up before the "cwmp" properties are read from it, and
     * Application is set up before the transfer directory and the cleanup task.
     */
    @Override
    public void contextInitialized(ServletContextEvent sce) {
        // A failed version check is only logged; startup carries on.
        if (!VERSION.checkVersion()) {
            LOG.error("!!!!!!!!!!!! incorrect version, please check file {} !!!!!!!!!!!!!!!!!!",
                    "/clouddata/myacs/version/version");
        }
        LOG.info("-------cwmpserver starting VERSION {}, hello fantasy---------", VERSION.getVersionNumber());

        // initialize database for server
        initAcsIpInDb(Configuration.getServerIP());
        Configuration.initN2NTunnelConfig(getN2NSuperIp());

        // init all properties
        Map<String, Object> map = getProperties();
        // getProperties throws IllegalStateException on any load error, so a failed load stops
        // startup before the directory and task steps.
        Application.init(map);

        // initialize transfer dir
        TransferService.initTransferDir();

        // execute task to clear expired files every 30 minutes
        executor.scheduleAtFixedRate(new ClearExpireFileTask(), 0, 30, TimeUnit.MINUTES);
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        LOG.info("cwmpserver shutdown");

        // ThreadFactory shutdown
        ThreadFactory.getThreadInstance().shutdown();

        // deregister
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        // Each driver is tried on its own; a SQLException is logged and the loop moves on to the
        // next driver.
        while (drivers.hasMoreElements()) {
            Driver driver = drivers.nextElement();
            try {
                DriverManager.deregisterDriver(driver);
            } catch (SQLException e) {
                LOG.error("Error deregistering driver {} {}", driver, e.getMessage());
            }
        }

        // shutdown clearing task thread
        if (executor != null) {
            LOG.info(">>> Clean Expire Tunnel Task Stopping <<<");
            // shutdown() stops further 30-minute runs but lets a run already underway finish.
            executor.shutdown();
        }
    }

    /**
     * Start server initialize acs information to database
     */
    private void initAcsIpInDb(String ip) {
        // initialize database for server
        Configuration.initDb(ip);
    }

    /**
     * get properties from database
     *
     * @return the "cwmp" configuration map
     * @throws IllegalStateException with the cause, if loading failed
     */
    private Map<String, Object> getProperties() {
        Map<String, Object> map = null;
        try {
            // Any exception from the lookup, checked or not, is wrapped so the listener fails with
            // one clear cause.
            map = Configuration.getConfig(Configuration.getServerIP(), "cwmp");
        } catch (Exception e) {
            throw new IllegalStateException("start server failed.", e);
        }

        return map;
    }

    private static String getN2NSuperIp() {
        String serverIp = "";
        Path p = Paths.get("/clouddata/myacs/n2nTunnel.conf");
        if (Files.exists(p)) {
            try {
                List<String> lines = Files.readAllLines(p, Charset.forName("utf-8"));

                for (String t : lines) {
                    int pos = t.indexOf("superIp=");
                    if (pos != -1) {
                        serverIp = t.substring("superIp=".length());
                        break;
                    }
                }
            } catch (IOException e) {
                // A read error is only logged, and the code falls through to the stored tunnel
                // config.
                LOG.error("read ifname failed. error: {}", e.getMessage());
            }
        }

        if(serverIp.isEmpty()) {
            N2NTunnelConfig config = N2NService.getN2NTunnelConfig();
            // The server IP is used only when the stored external server is "unknown"; otherwise
            // the result stays empty.
            if(config.getExternalServer().equals("unknown")){
                serverIp = Configuration.getServerIP();
            }
        }

        return serverIp;
    }
}
