/*
 * STAND-IN for the tunnel server, which is outside this program: a small working replacement for
 * running and testing the ACS on one machine. It hands out free TCP ports on this machine, writes
 * and removes the nginx server block that proxies a device's domain to its tunnel port, and frees a
 * port by ending whatever still listens on it (fuser). It keeps the sn -> port table in memory.
 *
 * Start: java stubs/tunnel-server/TunnelServer.java [port=18090] [nginx conf dir=/tmp/acs-tunnel-nginx]
 *        [domain suffix=tunnel.localhost]
 * Requests (GET, answers {"success":..,"message":..,"data":{..}}):
 *   /getFreePort?sn=SN                      data: ip, port
 *   /establishTunnel?sn=SN&protocol=http(s) data: domain; writes <conf dir>/SN.conf
 *   /forceQuit?sn=SN                        removes <conf dir>/SN.conf
 *   /cleanPort?sn=SN                        frees SN's port
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TunnelServer {
    private static final Map<String, Integer> PORTS = new ConcurrentHashMap<>();
    private static Path confDir;
    private static String domainSuffix;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        confDir = Paths.get(args.length > 1 ? args[1] : "/tmp/acs-tunnel-nginx");
        domainSuffix = args.length > 2 ? args[2] : "tunnel.localhost";
        Files.createDirectories(confDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", TunnelServer::handle);
        server.start();
        System.out.println("tunnel server stand-in on 127.0.0.1:" + port + ", nginx conf in " + confDir);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String sn = query.get("sn");
        String answer;
        if (sn == null || !sn.matches("[A-Za-z0-9_.-]+")) {
            answer = fail("invalid sn");
        } else {
            try {
                answer = answer(ex.getRequestURI().getPath(), sn, query.get("protocol"), ex);
            } catch (IOException | InterruptedException e) {
                answer = fail(e.toString());
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String answer(String path, String sn, String protocol, HttpExchange ex)
            throws IOException, InterruptedException {
        Path conf = confDir.resolve(sn + ".conf");
        Integer port = PORTS.get(sn);
        switch (path) {
            case "/getFreePort":
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
                PORTS.put(sn, port);
                return ok("{\"ip\":\"" + ex.getLocalAddress().getAddress().getHostAddress() + "\",\"port\":" + port + "}");
            case "/establishTunnel":
                if (port == null) {
                    return fail("no port for " + sn);
                }
                if (protocol == null || !protocol.matches("(?i)https?")) {
                    return fail("unknown protocol " + protocol);
                }
                String domain = sn + "." + domainSuffix;
                Files.write(conf, ("server {\n    listen 80;\n    server_name " + domain + ";\n    location / {\n"
                        + "        proxy_pass " + protocol.toLowerCase() + "://127.0.0.1:" + port + ";\n    }\n}\n")
                        .getBytes(StandardCharsets.UTF_8));
                return ok("{\"domain\":\"" + domain + "\"}");
            case "/forceQuit":
                Files.deleteIfExists(conf);
                return ok("{}");
            case "/cleanPort":
                if (port != null) {
                    new ProcessBuilder("fuser", "-k", "-n", "tcp", String.valueOf(port)).start().waitFor();
                }
                return ok("{}");
            default:
                return fail("unknown request " + path);
        }
    }

    private static String ok(String data) {
        return "{\"success\":true,\"message\":\"ok\",\"data\":" + data + "}";
    }

    private static String fail(String message) {
        return "{\"success\":false,\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "'") + "\",\"data\":{}}";
    }
}
