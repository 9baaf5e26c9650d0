/*
 * Writes one GPS reading per call into tbl_acs_device_gps, opening and releasing its own JDBC
 * connection each time. A failure is logged and reported as false instead of being thrown.
 */
package com.ys.acs.web.service;

import com.ys.acs.dao.domain.DeviceGpsInfo;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceGpsService {
	private static final Logger LOG = LoggerFactory.getLogger(DeviceGpsService.class);

	/**
	 * The column order here must match the order of the setObject calls in add.
	 */
	private static final String INSERT_GPS_SQL = "INSERT INTO `tbl_acs_device_gps`"
			+ " (`device_id`, `lat`, `lng`, `time`, `speed`) VALUES (?,?,?,?,?)";

	/**
	 * Stores one GPS reading; returns false on an SQL error.
	 */
	public static boolean add(DeviceGpsInfo gps) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(INSERT_GPS_SQL);
			int parameterIndex = 1;
			pStmt.setObject(parameterIndex++, gps.getDeviceId());
			pStmt.setObject(parameterIndex++, gps.getLat());
			pStmt.setObject(parameterIndex++, gps.getLng());
			pStmt.setObject(parameterIndex++, gps.getTime());
			// The index is not incremented here because speed is the fifth and last placeholder.
			pStmt.setObject(parameterIndex, gps.getSpeed());
			pStmt.execute();
			isSuccess = true;
		} catch (SQLException e) {
			LOG.error("insert device gps failed", e);
		} finally {
			// Runs in finally, so the statement and the reading are logged at debug level whether
			// or not the insert succeeded.
			LOG.debug("insert SQL: {}, args: {}", INSERT_GPS_SQL, gps);
			// Released with a null ResultSet, since an insert opens none.
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}
}
