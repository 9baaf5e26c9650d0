/*
 * Reads one delivery file's md5 and expect columns by file id over JDBC. It borrows a connection
 * from JdbcUtils, runs a parameterised SELECT, maps at most the first row, and passes the
 * connection, statement and result set to JdbcUtils.release.
 */
package com.ys.acs.dao.impl;

import com.ys.acs.dao.IDeliveryFileDao;
import com.ys.acs.dao.domain.DeliveryFile;
import com.ys.acs.exception.FinderException;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeliveryFileImpl implements IDeliveryFileDao {
	private final static Logger LOG = LoggerFactory.getLogger(DeliveryFileImpl.class);

	/**
	 * Selects only the two columns the mapper reads, in the order md5 then expect.
	 */
	private static final String GET_DELIVERY_FILE_SQL = "SELECT `md5`, `expect`"
			+ " FROM `tbl_acs_delivery_file` WHERE `file_id` = ?";

	/**
	 * Returns the row for file_id, or null when none exists; an SQL error becomes a FinderException.
	 */
	@Override
	public DeliveryFile getDeliveryFile(int file_id) throws FinderException {
		DeliveryFile df = null;
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(GET_DELIVERY_FILE_SQL);
			pStmt.setInt(1, file_id);
			rs = pStmt.executeQuery();

			// Columns are read by position, so reordering the SELECT list would swap md5 and
			// expect.
			int columnIndex = 1;
			// Only the first matching row is mapped; any further rows are ignored.
			if (rs.next()) {
				df = new DeliveryFile();
				df.setMd5(rs.getString(columnIndex++));
				df.setExpect(rs.getString(columnIndex));
			}
		} catch (SQLException e) {
			LOG.error("getDeliveryFile SQL: {} args: {} : {}", GET_DELIVERY_FILE_SQL, file_id, e.getMessage());
			throw new FinderException(e.getMessage());
		} finally {
			// Runs on success and on the SQL error path alike; some of the three may still be null
			// if an earlier step failed.
			JdbcUtils.release(conn, pStmt, rs);
		}

		return df;
	}
}
