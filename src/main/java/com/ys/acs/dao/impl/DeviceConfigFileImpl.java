/*
 * JDBC access to tbl_acs_device_config_file, keyed by sn. The reader maps one row into a
 * DeviceConfigFile, and the writer upserts with REPLACE INTO. Each call takes its own connection
 * from JdbcUtils and releases it in finally, so no state is shared between calls.
 */
package com.ys.acs.dao.impl;

import com.ys.acs.dao.IDeviceConfigFileDao;
import com.ys.acs.dao.domain.DeviceConfigFile;
import com.ys.acs.exception.FinderException;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceConfigFileImpl implements IDeviceConfigFileDao {
	private final static Logger LOG = LoggerFactory.getLogger(DeviceConfigFileImpl.class);

	private static final String GET_DEVICE_CONFIG_FILE_SQL = "SELECT `sn`, `force_updating`, `update_time`"
			+ " FROM `tbl_acs_device_config_file`" + " WHERE `sn` = ?";

	@Override
	public DeviceConfigFile getDeviceConfigFile(String sn) throws FinderException {
		// Stays null when no row matches, so callers get null rather than an exception for an
		// unknown sn.
		DeviceConfigFile dcf = null;
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(GET_DEVICE_CONFIG_FILE_SQL);
			pStmt.setString(1, sn);
			rs = pStmt.executeQuery();

			int columnIndex = 1;
			// Only the first matching row is read. Column order follows the SELECT list: sn,
			// force_updating, update_time.
			if (rs.next()) {
				dcf = new DeviceConfigFile();
				dcf.setSn(rs.getString(columnIndex++));
				dcf.setForce_updating(rs.getString(columnIndex++));
				dcf.setUpdate_time(rs.getLong(columnIndex++));
			}

			LOG.debug("findDevice SQL: {} : {}", GET_DEVICE_CONFIG_FILE_SQL, dcf);
		} catch (SQLException e) {
			LOG.debug("findDevice SQL: {} args: {} : {}", GET_DEVICE_CONFIG_FILE_SQL, sn, e.getMessage());
			// SQL failures reach the caller as FinderException carrying only the message text.
			throw new FinderException(e.getMessage());
		} finally {
			JdbcUtils.release(conn, pStmt, rs);
		}

		return dcf;
	}

	/**
	 * REPLACE INTO first removes any existing row that conflicts on a primary or unique key and
	 * then inserts, so a repeat call acts as an update.
	 */
	private static final String REPLACE_DEVICE_CONFIG_FILE_SQL = "REPLACE INTO"
			+ " `tbl_acs_device_config_file` (`sn`,`force_updating`,`update_time`)"
			+ " VALUES (?,?,?)";

	@Override
	public boolean replaceDeviceConfigFile(DeviceConfigFile dcf) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(REPLACE_DEVICE_CONFIG_FILE_SQL);

			int columnIndex = 1;
			pStmt.setString(columnIndex++, dcf.getSn());
			pStmt.setString(columnIndex++, dcf.getForce_updating());
			pStmt.setLong(columnIndex++, dcf.getUpdate_time());
			pStmt.execute();

			isSuccess = true;
		} catch (SQLException e) {
			LOG.error("insert device config file: {}", e.getMessage());
		} finally {
			LOG.debug("SQL: {}, {}", REPLACE_DEVICE_CONFIG_FILE_SQL, dcf.toString());
			JdbcUtils.release(conn, pStmt, null);
		}

		return isSuccess;
	}
}
