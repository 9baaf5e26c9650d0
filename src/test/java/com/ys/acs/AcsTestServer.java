/*
 * Sets up and tears down what the integration tests run against: a MariaDB database rebuilt from
 * the schema script, the files the app reads under ACS_DIR, a tunnel server stub run as a child
 * JVM, and the web app in an embedded Jetty. createDatabase has to run before startServer, because
 * startServer writes the stub's URL into the config table. Subclasses get both through start,
 * while other test classes can seed rows in between. The sql, row and device helpers open a fresh
 * connection on each call.
 */
package com.ys.acs;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Test fixture: the database myacs_test from the shipped schema, the files under /clouddata/myacs,
 * the tunnel server stand-in, and the web app in Jetty, joined by its own annotations. Each test
 * class runs in a JVM of its own (surefire reuseForks=false).
 */
public class AcsTestServer {
    public static final Path ACS_DIR = Paths.get("/clouddata/myacs");
    public static final Path NGINX_DIR = Paths.get("target/nginx").toAbsolutePath();
    /**
     * The URL names no database, so the root connection can drop and create myacs_test; db()
     * appends the name.
     */
    private static final String DB_URL = "jdbc:mariadb://127.0.0.1:3306/";

    public static String acsUrl;
    public static Server jetty;
    private static Process stub;

    /** a test class that extends this one gets a fresh database and ACS */
    @BeforeClass
    public static void start() throws Exception {
        createDatabase();
        startServer();
    }

    public static void createDatabase() throws Exception {
        try (Connection c = DriverManager.getConnection(DB_URL, "root", ""); Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS myacs_test");
            s.execute("CREATE DATABASE myacs_test");
        }
        String schema = new String(Files.readAllBytes(Paths.get("src/main/resources/schema.sql")), StandardCharsets.UTF_8);
        try (Connection c = db(); Statement s = c.createStatement()) {
            // Lines starting with "--" are removed first ((?m) makes ^ and $ match at each line),
            // then the script is cut at every semicolon; blank pieces, such as the one after the
            // last semicolon, are skipped.
            for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";")) {
                if (!sql.trim().isEmpty()) {
                    s.execute(sql);
                }
            }
        }
        Files.createDirectories(ACS_DIR.resolve("version"));
        Files.write(ACS_DIR.resolve("version/version"), "2.0.0\n".getBytes(StandardCharsets.UTF_8));
        Files.write(ACS_DIR.resolve("ip.conf"), "127.0.0.1\n".getBytes(StandardCharsets.UTF_8));
        Files.deleteIfExists(ACS_DIR.resolve("periodic.conf"));
        Files.deleteIfExists(ACS_DIR.resolve("n2nTunnel.conf"));
    }

    public static void startServer() throws Exception {
        int stubPort = freePort();
        sql("UPDATE tbl_acs_config SET tunnel_http_srv = ?", "http://127.0.0.1:" + stubPort);
        // Runs the stub with the same Java runtime in single-file source mode, passing its port
        // and the nginx directory; the hook kills it if the JVM exits without stop.
        stub = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/tunnel-server/TunnelServer.java", String.valueOf(stubPort), NGINX_DIR.toString())
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        waitFor("http://127.0.0.1:" + stubPort + "/forceQuit?sn=none");

        // Port 0 lets Jetty pick a free port; the real one is read back into acsUrl after start.
        jetty = new Server(0);
        // Puts annotation scanning before the jetty-web.xml step, so the app's annotated servlets
        // and listeners are registered without a web.xml.
        Configuration.ClassList.setServerDefault(jetty).addBefore(
                "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
        WebAppContext app = new WebAppContext();
        app.setContextPath("/");
        app.setResourceBase("target");
        // Parent-first loading makes the app use the test's own classes, so static state such as
        // Application.getInstance() and the ThreadFactory pool is the same one the tests inspect.
        app.setParentLoaderPriority(true);
        // Limits annotation scanning to the compiled classes under target/classes.
        app.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/target/classes/.*");
        jetty.setHandler(app);
        jetty.start();
        acsUrl = "http://127.0.0.1:" + jetty.getURI().getPort() + "/acs";
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        stub.destroy();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void waitFor(String url) throws InterruptedException {
        // Up to 300 tries, sleeping 100 ms after each connection failure, so about 30 seconds
        // before giving up.
        for (int i = 0; i < 300; i++) {
            try {
                if (((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 200) {
                    return;
                }
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("tunnel server stand-in did not start");
    }

    public static Connection db() throws SQLException {
        return DriverManager.getConnection(DB_URL + "myacs_test", "root", "");
    }

    /** runs an update; returns the generated key, or the update count when there is none */
    public static long sql(String sql, Object... args) throws SQLException {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            int count = ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                // A plain UPDATE returns no key, so the affected row count comes back instead, as
                // in startServer.
                return keys.next() ? keys.getLong(1) : count;
            }
        }
    }

    /** the first row of a query, column label to value; null when there is none */
    public static Map<String, Object> row(String sql, Object... args) throws SQLException {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                }
                return row;
            }
        }
    }

    /** registers a device; returns its id */
    public static int device(String sn) throws SQLException {
        return (int) sql("INSERT INTO tbl_acs_device (sn, state) VALUES (?, 'offline')", sn);
    }
}
