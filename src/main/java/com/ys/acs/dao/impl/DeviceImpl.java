/*
 * JDBC access to tbl_acs_device. findDevice looks up one device by sn, while update rewrites a set
 * of columns for a row chosen by id, and updateState changes only state and trigger_event for a
 * row chosen by sn. Each method opens its own connection through JdbcUtils and releases it in
 * finally. Reads throw FinderException on SQL errors, and writes return false instead. A caller
 * that wants update to hit the right row must carry the id obtained from findDevice.
 */
package com.ys.acs.dao.impl;

import com.ys.acs.dao.IDeviceDao;
import com.ys.acs.dao.domain.DeviceInfo;
import com.ys.acs.exception.FinderException;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceImpl implements IDeviceDao {
	private final static Logger LOG = LoggerFactory.getLogger(DeviceImpl.class);
	/**
	 * The read code in findDevice depends on this exact column order. Inserting or reordering a
	 * column here shifts every getter index after it.
	 */
	private static final String DEVICE_FEILDS_WITHOUT_ID = "`sn`, `mac`, `model`, `firmware`, `hardware`, "
			+ "`sys_ver`, `sys_web`, `app_ver`, `app_web`, `auth_code`, `auth_type`, `state`, "
			+ "`trigger_event`, `event`, `url_req`, `gmt_create`, `gmt_last`, `abandon`, `gps`";
	/**
	 * With id first the select yields 20 columns, read in order as indexes 1 to 20.
	 */
	private static final String DEVICE_FEILDS_WITH_ID = "`id`, " + DEVICE_FEILDS_WITHOUT_ID;
	private static final String FIND_DEVICE_SQL = String.format("SELECT %s FROM `tbl_acs_device` WHERE sn=?",
			DEVICE_FEILDS_WITH_ID);

	@Override
	public DeviceInfo findDevice(String deviceKey) throws FinderException {
		DeviceInfo deviceInfo = null;
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {

			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(FIND_DEVICE_SQL);
			pStmt.setString(1, deviceKey);
			rs = pStmt.executeQuery();

			int columnIndex = 1;
			// Only the first matching row is mapped. With no match the method returns null.
			if (rs.next()) {
				deviceInfo = new DeviceInfo();
				deviceInfo.setId(rs.getInt(columnIndex++));
				deviceInfo.setSn(rs.getString(columnIndex++));
				deviceInfo.setMAC(rs.getString(columnIndex++));
				deviceInfo.setModel(rs.getString(columnIndex++));
				deviceInfo.setFirmware(rs.getString(columnIndex++));
				deviceInfo.setHardware(rs.getString(columnIndex++));
				deviceInfo.setSysVersion(rs.getString(columnIndex++));
				deviceInfo.setSysWebVersion(rs.getString(columnIndex++));
				deviceInfo.setAppVersion(rs.getString(columnIndex++));
				deviceInfo.setAppWebVersion(rs.getString(columnIndex++));
				deviceInfo.setAuthCode(rs.getString(columnIndex++));
				deviceInfo.setAuthType(rs.getString(columnIndex++));
				deviceInfo.setState(rs.getString(columnIndex++));
				deviceInfo.setTriggerEvent(rs.getInt(columnIndex++));
				deviceInfo.setEvent(rs.getString(columnIndex++));
				deviceInfo.setUrl(rs.getString(columnIndex++));
				deviceInfo.setGMTCreate(rs.getLong(columnIndex++));
				deviceInfo.setGMTLast(rs.getLong(columnIndex++));
				deviceInfo.setAbandon(rs.getInt(columnIndex++));
				// No increment here: this is the last column, index 20.
				deviceInfo.setGps(rs.getString(columnIndex));
			}

		} catch (SQLException e) {
			deviceInfo = null;
			LOG.error("findDevice error", e);

			throw new FinderException(e.getMessage());

		} finally {
			LOG.debug("findDevice SQL: {} args: {}", FIND_DEVICE_SQL, deviceKey);
			JdbcUtils.release(conn, pStmt, rs);
		}
		return deviceInfo;
	}

	/**
	 * The format string has no placeholders, so String.format returns it unchanged.
	 */
	private static final String UPDATE_DEVICE_SQL = String
			.format(
					"UPDATE `tbl_acs_device` "
							+ "SET model=?, firmware=?, hardware=?, pn=?, app_ver=?, state=?, trigger_event=?, event=?, "
							+ "uptime=?, url_req=?, gmt_last=?, gps=? "
							+ "WHERE id=?");

	/**
	 * Binds 13 parameters, 12 SET values followed by id, in the order of the SQL text. The
	 * statement writes pn and uptime, which findDevice does not read back, and leaves sn, mac,
	 * version and auth columns untouched. Success means only that no SQLException occurred, so an
	 * id matching no row still returns true.
	 */
	@Override
	public boolean update(DeviceInfo device) {
		Connection conn = null;
		PreparedStatement pStmt = null;
		boolean isSuccess = false;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(UPDATE_DEVICE_SQL);

			int parameterIndex = 1;
			pStmt.setString(parameterIndex++, device.getModel());
			pStmt.setString(parameterIndex++, device.getFirmware());
			pStmt.setString(parameterIndex++, device.getHardware());
			pStmt.setString(parameterIndex++, device.getPn());
			pStmt.setString(parameterIndex++, device.getAppVersion());
			pStmt.setString(parameterIndex++, device.getState());
			pStmt.setInt(parameterIndex++, device.getTriggerEvent());
			pStmt.setString(parameterIndex++, device.getEvent());
			pStmt.setString(parameterIndex++, device.getUptime());
			pStmt.setString(parameterIndex++, device.getUrl());
			pStmt.setLong(parameterIndex++, device.getGMTLast());
			pStmt.setString(parameterIndex++, device.getGps());
			// The last parameter is id, bound with setLong even though findDevice reads it with
			// getInt.
			pStmt.setLong(parameterIndex, device.getId());

			pStmt.execute();

			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("update error", e);

		} finally {
			LOG.debug("update SQL: {}, args: {}", UPDATE_DEVICE_SQL, device.toString());
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}

	private static final String UPDATE_DEVICE_STATE_SQL = String
			.format("UPDATE `tbl_acs_device` SET state=?, trigger_event=? WHERE sn=?");

	/**
	 * Keyed by sn rather than id, so it works with a DeviceInfo holding only sn, state and
	 * triggerEvent. As in update, true means only that no SQLException occurred.
	 */
	@Override
	public boolean updateState(DeviceInfo device) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(UPDATE_DEVICE_STATE_SQL);
			int parameterIndex = 1;
			pStmt.setString(parameterIndex++, device.getState());
			pStmt.setInt(parameterIndex++, device.getTriggerEvent());
			pStmt.setString(parameterIndex++, device.getSn());

			pStmt.execute();
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("update device state failed", e);

		} finally {
			LOG.debug("updateState SQL:{} args:{} {}", UPDATE_DEVICE_STATE_SQL, device.getState(), device.getSn());
			JdbcUtils.release(conn, pStmt, null);
		}

		return isSuccess;
	}

}
