/*
 * Reads and rewrites server settings kept in database tables, and works out the server address and
 * periodic interval from local config files. getConfig loads one tbl_acs_config row, chosen by
 * server type, into a map. initDb writes one IP into three tables through three private helpers,
 * and initN2NTunnelConfig writes the super IP into the N2N tunnel config table; each helper opens
 * and releases its own connection. getServerIP prefers an address file and falls back to the first
 * IPv4 address of a named network interface, and getPeriodicTime reads a positive interval or
 * falls back to Application.PERIODIC_TIME.
 */
package com.ys.config;

import com.ys.NotFoundException;
import com.ys.acs.Application;
import com.ys.acs.dao.domain.N2NTunnelConfig;
import com.ys.acs.web.service.N2NService;
import com.ys.util.JdbcUtils;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * web配置信息
 */
public class Configuration {

	public static final Logger LOG = LoggerFactory.getLogger(Configuration.class);

	/** 按服务类型查询服务器配置 */
	private final static String SQL_QUERY_SERVER_CONFIG = "select "
			+ "`server_ip`, `server_type`, `stun_port`, "
			+ "`ssh_user`, `ssh_pwd`, `ssh_host`, `ssh_port`, "
			+ "`tunnel_sub_domain`, `tunnel_http_srv`, "
			+ "`cpe_req_user`, `cpe_req_pwd` "
			+ "from `tbl_acs_config` where server_type = ?";

	/**
	 * None of these update statements has a WHERE clause, so each one sets its column on every row
	 * of its table.
	 */
	private final static String SQL_INIT_ACS_SERVER_IP = "update `tbl_acs_config` set `server_ip` = ?";
	private final static String SQL_INIT_TUNNEL_PORT_IP = "update `tbl_acs_ssh_tunnel_port` set `ip` = ?";

	private final static String SQL_INIT_TUNNEL_IP = "update `tbl_acs_ssh_tunnel` set `ip` = ?";
	private final static String SQL_INIT_TUNNEL_CONFIG_IP = "update `tbl_acs_n2n_tunnel_config` set `super_ip` = ?";

	/**
	 * Only serverType is bound into the query; serverIP appears only in log messages. Only the
	 * first matching row is read, and the map holds ssh_port as an Integer and every other value
	 * as a String, which may be null. NotFoundException is thrown both on a SQL error and when no
	 * row matches, so callers never receive null.
	 */
	public static Map<String, Object> getConfig(String serverIP,
			String  serverType) throws NotFoundException {

		Map<String, Object> map = null;
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try {

			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(SQL_QUERY_SERVER_CONFIG);
			int parameterIndex = 1;
			pStmt.setString(parameterIndex++, serverType);

			rs = pStmt.executeQuery();
			if (rs.next()) {
				map = new HashMap<String, Object>();

				map.put("server_ip", rs.getString("server_ip"));
				map.put("server_type", rs.getString("server_type"));
				map.put("stun_port", rs.getString("stun_port"));

				map.put("ssh_user", rs.getString("ssh_user"));
				map.put("ssh_pwd", rs.getString("ssh_pwd"));
				map.put("ssh_host", rs.getString("ssh_host"));
				map.put("ssh_port", rs.getInt("ssh_port"));

				map.put("tunnel_sub_domain", rs.getString("tunnel_sub_domain"));
				map.put("tunnel_http_srv", rs.getString("tunnel_http_srv"));

				map.put("cpe_req_user", rs.getString("cpe_req_user"));
				map.put("cpe_req_pwd", rs.getString("cpe_req_pwd"));

				// 日志中隐藏密码
				Map<String, Object> logMap = new HashMap<String, Object>(map);
				// Masking a copy leaves the real passwords in the map that is returned.
				logMap.put("ssh_pwd", "******");
				logMap.put("cpe_req_pwd", "******");
				LOG.debug("{}", logMap);
			}

		} catch (SQLException e) {
			LOG.error(
					"(SQLException) Server Config NotFound. IP:{}, Type: {}, Exception: {}",
					serverIP, serverType, e.getMessage());
			throw new NotFoundException();
		} finally {

			LOG.debug("get server config SQL: {} ARGS: {}",
					SQL_QUERY_SERVER_CONFIG, serverType);

			// Release sits in finally, so the connection, statement and result set are freed
			// whether the query succeeds or throws.
			JdbcUtils.release(conn, pStmt, rs);
		}

		if (map == null) {
			LOG.error("Server Config NotFound. IP:{}, Type: {}", serverIP,
					serverType);
			throw new NotFoundException();
		}

		return map;
	}

	
	/**
	 * Returns true once the update executes; a SQLException is logged and yields false, and the
	 * return inside catch still runs the finally block first.
	 */
	private static boolean initDbTunnelPort(String ServerIp) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;

		try {
			int parameterIndex = 1;

			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(SQL_INIT_TUNNEL_PORT_IP);
			pStmt.setString(parameterIndex++, ServerIp);
			pStmt.execute();
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("init  config server ip error", e);
			return isSuccess;
		} finally {
			LOG.debug("init SQL: {}, args: {}", SQL_INIT_TUNNEL_PORT_IP,
					ServerIp);
			JdbcUtils.release(conn, pStmt, null);
		}

		return isSuccess;
	}

	
	/**
	 * Same pattern as initDbTunnelPort, applied to the ip column of tbl_acs_ssh_tunnel.
	 */
	private static boolean initDbTunnel(String ServerIp) {

		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;

		try {
			int parameterIndex = 1;

			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(SQL_INIT_TUNNEL_IP);
			pStmt.setString(parameterIndex++, ServerIp);
			pStmt.execute();
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("init  config server ip error", e);
			return isSuccess;
		} finally {
			LOG.debug("init SQL: {}, args: {}", SQL_INIT_TUNNEL_IP, ServerIp);
			JdbcUtils.release(conn, pStmt, null);
		}

		return isSuccess;
	}
	
	/**
	 * Sets server_ip on every tbl_acs_config row, which is the column getConfig later reads back.
	 */
	private static boolean initDbAcsConfig(String ServerIp) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;

		try {

			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(SQL_INIT_ACS_SERVER_IP);
			int parameterIndex = 1;
			pStmt.setString(parameterIndex++, ServerIp);
			pStmt.execute();
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("init acs config server ip error", e);
			return isSuccess;
		} finally {

			LOG.debug("init SQL: {}, args: {}", SQL_INIT_ACS_SERVER_IP,
					ServerIp);
			JdbcUtils.release(conn, pStmt, null);
		}

		return isSuccess;

	}

	private static boolean initDbTunnelConfig(String superIp) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;
		N2NTunnelConfig config = N2NService.getN2NTunnelConfig();

		// Skips the write and reports success when the N2N config names an external server; only
		// the value "unknown" lets superIp overwrite super_ip.
		if(!config.getExternalServer().equals("unknown")){
			return true;
		}

		try {
			int parameterIndex = 1;
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(SQL_INIT_TUNNEL_CONFIG_IP);
			pStmt.setString(parameterIndex++, superIp);
			pStmt.execute();
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("init  config server ip error", e);
			return isSuccess;
		} finally {
			LOG.debug("init SQL: {}, args: {}", SQL_INIT_TUNNEL_CONFIG_IP,
					superIp);
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}


	/**
	 * Results are OR-ed, so the method returns true if at least one update succeeded; for example,
	 * a successful acs config update with both tunnel updates failing still gives true. All three
	 * updates run every time, each on its own connection, with no shared transaction.
	 */
	public static  boolean initDb(String ServerIp) {
		boolean isSuccess = false;
		isSuccess |= initDbAcsConfig(ServerIp);
		isSuccess |= initDbTunnelPort(ServerIp);
		isSuccess |= initDbTunnel(ServerIp);
        return isSuccess;
    }
	
	public static  boolean initN2NTunnelConfig(String superIp) {
		return initDbTunnelConfig(superIp);
    }

	public static String getServerIP() {

		String serverIP = "";

		// If the public IP file exists, it takes precedence, and its first line is returned as is,
		// without trimming or validation.
		Path publicIPPath = Paths.get("/clouddata/myacs/ip.conf");
		if (Files.exists(publicIPPath)) {
			try {
				List<String> lines = Files.readAllLines(publicIPPath,
						Charset.forName("utf-8"));

				return lines.get(0);

			} catch (IOException e) {
				LOG.error("read public ip config failed. error: {}",
						e.getMessage());
			}
		}

		Path configPath = Paths.get("/clouddata/myacs/ifname.conf");
		if (Files.exists(configPath)) {

			try {
				List<String> lines = Files.readAllLines(configPath,
						Charset.forName("utf-8"));
				// The first line of ifname.conf names the network interface whose address is used.
				String ifaceName = lines.get(0);

				NetworkInterface networkInterface = NetworkInterface
						.getByName(ifaceName);
				if (networkInterface == null) {
					throw new IOException("no network interface " + ifaceName);
				}
				Enumeration<InetAddress> inetAddresses = networkInterface
						.getInetAddresses();
				// Takes the first IPv4 address the interface lists and skips IPv6 ones; if none is
				// found, serverIP stays the empty string.
				for (InetAddress inetAddress; inetAddresses.hasMoreElements();) {
					inetAddress = inetAddresses.nextElement();
					if (null != inetAddress
							&& inetAddress instanceof Inet4Address) {
						serverIP = inetAddress.getHostAddress();

						LOG.info("get server ip from {}: {}", ifaceName,
								serverIP);

						break;
					}
				}
			} catch (IOException e) {
				LOG.error("read ifname failed. error: {}", e.getMessage());
			}

		} else {
			LOG.error("network interface config not found. {}", configPath);
		}

		// An empty string means neither file produced an address.
		return serverIP;
	}

	/**
	 * The interval comes from the first line of periodic.conf; a parse failure or a value of zero
	 * or less falls back to Application.PERIODIC_TIME. For example, "300" gives 300, while "-5" or
	 * "abc" gives the default, which the log messages report in seconds.
	 */
	public static int getPeriodicTime() {

		Path periodicTimePath = Paths.get("/clouddata/myacs/periodic.conf");
		if (Files.exists(periodicTimePath)) {
			try {
				List<String> lines = Files.readAllLines(periodicTimePath,
						Charset.forName("utf-8"));
				int periodicTime = Integer.parseInt(lines.get(0));

				// A value of zero or less is replaced silently here; only the exception path logs
				// that the default is used.
				return periodicTime > 0 ? periodicTime : Application.PERIODIC_TIME;

			} catch (Exception e) {
				LOG.error("read periodic time config failed.", e.getMessage());

				LOG.warn("set periodic time by default {}s", Application.PERIODIC_TIME);

				return Application.PERIODIC_TIME;
			}
		} else {
			LOG.warn("unset periodic time use by default {}s", Application.PERIODIC_TIME);
		}

		return Application.PERIODIC_TIME;

	}
}
