/*
 * Reads the N2N tunnel settings with a new JDBC connection per call. Only the external_server
 * column is mapped, and SQL errors are logged, not thrown.
 */
package com.ys.acs.web.service;

import com.ys.acs.dao.domain.N2NTunnelConfig;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class N2NService {
	private static final Logger LOG = LoggerFactory.getLogger(N2NService.class);

	/**
	 * LIMIT 1 has no ORDER BY, so if the table holds several rows, the database picks which one is
	 * read.
	 */
	private static final String GET_N2N_CONFIG_SQL = "SELECT `external_server`"
			+ " FROM `tbl_acs_n2n_tunnel_config` LIMIT 1";

	/**
	 * The N2N tunnel settings, or null when the table has no row or cannot be read.
	 */
	public static N2NTunnelConfig getN2NTunnelConfig() {
		N2NTunnelConfig config = null;
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(GET_N2N_CONFIG_SQL);
			rs = pStmt.executeQuery();
			if (rs.next()) {
				config = new N2NTunnelConfig();
				config.setExternalServer(rs.getString("external_server"));
			}
		} catch (SQLException e) {
			LOG.error("get n2n tunnel config failed", e);
		} finally {
			// Runs in finally, so the connection, statement and result set are released on both
			// the success path and the error path.
			JdbcUtils.release(conn, pStmt, rs);
		}
		return config;
	}
}
