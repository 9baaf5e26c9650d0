/*
 * Reads and writes SSH tunnel rows and their port rows with plain JDBC, and runs one shell command
 * to free a local port. Each database method opens its own connection through JdbcUtils, releases
 * it in finally, and logs SQL errors instead of throwing them, reporting failure as null, false or
 * -1. portIsWait tells whether any port row for a serial number sits in close_wait, and
 * setPortUnused moves those rows to unused.
 */
package com.ys.acs.web.service;

import com.ys.acs.dao.domain.SSHTunnelInfo;
import com.ys.util.JdbcUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SSH tunnels in tbl_acs_ssh_tunnel, and the server ports they hold in tbl_acs_ssh_tunnel_port.
 */
public class SSHService {
	private static final Logger LOG = LoggerFactory.getLogger(SSHService.class);

	/**
	 * getSSHTunnelInfo reads these columns by position, so reordering them without changing the
	 * reads shifts each value into the wrong setter.
	 */
	private static final String SSH_TUNNEL_FIELDS = "`id`, `sn`, `ip`, `port`, `domain`, `state`, `ssh_enable`, "
			+ "`ssh_port`, `python_running`, `python_port`, `description`, `gmt_create`, `gmt_expire`";
	private static final String GET_SSH_TUNNEL_SQL = "SELECT " + SSH_TUNNEL_FIELDS
			+ " FROM `tbl_acs_ssh_tunnel` WHERE `sn` = ?";
	/**
	 * The placeholders run from ip to gmt_expire in the order update binds them, with id last for
	 * the WHERE clause.
	 */
	private static final String UPDATE_SSH_TUNNEL_SQL = "UPDATE `tbl_acs_ssh_tunnel` SET `ip`=?, `port`=?, "
			+ "`domain`=?, `state`=?, `ssh_enable`=?, `ssh_port`=?, `python_running`=?, `python_port`=?, "
			+ "`description`=?, `gmt_create`=?, `gmt_expire`=? WHERE `id`=?";
	private static final String DELETE_SSH_TUNNEL_SQL = "DELETE FROM `tbl_acs_ssh_tunnel` WHERE `id` = ?";
	private static final String PORT_IS_WAIT_SQL = "SELECT COUNT(*) FROM `tbl_acs_ssh_tunnel_port`"
			+ " WHERE `sn` = ? AND `state` = 'close_wait'";
	/**
	 * Frees only the close_wait rows of that serial number and clears their sn, so the rows no
	 * longer point at the device; rows in other states are left alone.
	 */
	private static final String SET_PORT_UNUSED_SQL = "UPDATE `tbl_acs_ssh_tunnel_port` SET `state` = 'unused',"
			+ " `sn` = NULL WHERE `sn` = ? AND `state` = 'close_wait'";

	/**
	 * The tunnel of sn, or null when it has none or the table cannot be read.
	 */
	public static SSHTunnelInfo getSSHTunnelInfo(String sn) {
		SSHTunnelInfo info = null;
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(GET_SSH_TUNNEL_SQL);
			pStmt.setString(1, sn);
			rs = pStmt.executeQuery();

			// Columns are read by position, 1 to 13, following SSH_TUNNEL_FIELDS.
			int columnIndex = 1;
			// Only the first matching row is read; any further rows for the same sn are ignored.
			if (rs.next()) {
				info = new SSHTunnelInfo();
				info.setId(rs.getInt(columnIndex++));
				info.setSn(rs.getString(columnIndex++));
				info.setIp(rs.getString(columnIndex++));
				info.setPort(rs.getInt(columnIndex++));
				info.setDomain(rs.getString(columnIndex++));
				info.setState(rs.getString(columnIndex++));
				info.setSshEnable(rs.getString(columnIndex++));
				info.setSshPort(rs.getInt(columnIndex++));
				info.setPythonRunning(rs.getString(columnIndex++));
				info.setPythonPort(rs.getInt(columnIndex++));
				info.setDescription(rs.getString(columnIndex++));
				info.setGmtCreate(rs.getLong(columnIndex++));
				info.setGmtExpire(rs.getLong(columnIndex));
			}
		} catch (SQLException e) {
			LOG.error("get ssh tunnel failed", e);
		} finally {
			// Logged in finally, so the lookup shows at debug level even when it failed.
			LOG.debug("SQL: {} args: {}", GET_SSH_TUNNEL_SQL, sn);
			JdbcUtils.release(conn, pStmt, rs);
		}
		return info;
	}

	public static boolean update(SSHTunnelInfo info) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(UPDATE_SSH_TUNNEL_SQL);
			int parameterIndex = 1;
			pStmt.setString(parameterIndex++, info.getIp());
			pStmt.setInt(parameterIndex++, info.getPort());
			pStmt.setString(parameterIndex++, info.getDomain());
			pStmt.setString(parameterIndex++, info.getState());
			pStmt.setString(parameterIndex++, info.getSshEnable());
			pStmt.setInt(parameterIndex++, info.getSshPort());
			pStmt.setString(parameterIndex++, info.getPythonRunning());
			pStmt.setInt(parameterIndex++, info.getPythonPort());
			pStmt.setString(parameterIndex++, info.getDescription());
			pStmt.setLong(parameterIndex++, info.getGmtCreate());
			pStmt.setLong(parameterIndex++, info.getGmtExpire());
			// id is the 12th and last placeholder. Success is reported once the statement runs,
			// even when no row has that id, because the update count is not checked.
			pStmt.setInt(parameterIndex, info.getId());
			pStmt.execute();
			isSuccess = true;
		} catch (SQLException e) {
			LOG.error("update ssh tunnel failed", e);
		} finally {
			LOG.debug("SQL: {} args: {}", UPDATE_SSH_TUNNEL_SQL, info);
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}

	/**
	 * Deletes the tunnel's row.
	 */
	public static boolean cleanup(SSHTunnelInfo info) {
		// executeUpdate returns -1 only on an SQL error, so any count from 0 up means success;
		// deleting an id with no row gives a count of 0 and still returns true.
		return executeUpdate(DELETE_SSH_TUNNEL_SQL, info.getId()) >= 0;
	}

	public static boolean portIsWait(String sn) {
		boolean isWait = false;
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(PORT_IS_WAIT_SQL);
			pStmt.setString(1, sn);
			rs = pStmt.executeQuery();
			// COUNT(*) always yields one row; the result is true when at least one close_wait row
			// names this sn, e.g. a count of 2 gives true and a count of 0 gives false.
			isWait = rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			LOG.error("query ssh tunnel port failed", e);
		} finally {
			JdbcUtils.release(conn, pStmt, rs);
		}
		return isWait;
	}

	public static boolean setPortUnused(String sn) {
		// Returns true even when no row matched, as cleanup does, and false only on an SQL error.
		return executeUpdate(SET_PORT_UNUSED_SQL, sn) >= 0;
	}

	/**
	 * Ends whatever process still listens on the TCP port on this server (fuser), so the port is
	 * free for the next tunnel.
	 */
	public static void clearSSHPort(int port) throws IOException {
		// Runs fuser -k for the TCP port and merges its error output into standard output. Neither
		// the output nor the exit status is examined, so a port with no listener still returns
		// normally and logs the port as cleared.
		Process p = new ProcessBuilder("fuser", "-k", "-n", "tcp", String.valueOf(port)).redirectErrorStream(true).start();
		try {
			p.waitFor();
		} catch (InterruptedException e) {
			// Restores the thread's interrupt flag before wrapping the interruption in an
			// IOException, so code further up can still see the interrupt.
			Thread.currentThread().interrupt();
			throw new IOException("fuser interrupted", e);
		}
		LOG.info("cleared ssh port {}", port);
	}

	// runs one statement with a single bound argument; the update count, or -1 on an SQL error
	private static int executeUpdate(String sql, Object arg) {
		// Stays -1 unless executeUpdate completes, which is how callers tell an SQL error from a
		// count of 0.
		int count = -1;
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(sql);
			// setObject lets this one helper bind both the int id from cleanup and the String sn
			// from setPortUnused.
			pStmt.setObject(1, arg);
			count = pStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error("SQL failed: {}", sql, e);
		} finally {
			LOG.debug("SQL: {} args: {}", sql, arg);
			JdbcUtils.release(conn, pStmt, null);
		}
		return count;
	}
}
