/*
 * Builds one Druid connection pool when the class loads and lends out its connections; callers
 * take one from getConnection and give it back, with its statement and result set, through
 * release.
 */
package com.ys.util;

import com.alibaba.druid.pool.DruidDataSourceFactory;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connection pool (Druid) built from jdbc.properties on the class path.
 */
public class JdbcUtils {
	private static final Logger LOG = LoggerFactory.getLogger(JdbcUtils.class);

	private static DataSource dataSource;

	static {
		Properties props = new Properties();
		// A missing file gives a null stream that load rejects; that and any other setup error are
		// only logged, leaving dataSource null.
		try (InputStream in = JdbcUtils.class.getClassLoader().getResourceAsStream("jdbc.properties")) {
			props.load(in);
			dataSource = DruidDataSourceFactory.createDataSource(props);
		} catch (Exception e) {
			LOG.error("init jdbc pool failed", e);
		}
	}

	public static Connection getConnection() throws SQLException {
		if (dataSource == null) {
			throw new SQLException("jdbc pool is not initialized");
		}
		return dataSource.getConnection();
	}

	public static void release(Connection conn, Statement stmt, ResultSet rs) {
		// Closes result set, statement, then connection, each in its own try so one failed close
		// is logged and the rest still run; null arguments are skipped.
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			LOG.error("close result set failed", e);
		}
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			LOG.error("close statement failed", e);
		}
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			LOG.error("close connection failed", e);
		}
	}
}
