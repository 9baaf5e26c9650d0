/*
 * Reads and writes rows of tbl_acs_file_task and maps each row to a TransFileTask bean. The list
 * queries share the TRANSFILETASK_FIELD column list and one helper that binds string arguments in
 * order. Lookup by id has its own mapping and throws FinderException when no row matches. Each
 * method gets its own connection from JdbcUtils and hands it back through JdbcUtils.release in a
 * finally block. Read failures become FinderException, while the update, delete and insert methods
 * log SQL errors and report them by returning false or -1.
 */
package com.ys.acs.dao.impl;

import com.ys.acs.dao.ITransFileTaskDao;
import com.ys.acs.dao.domain.TransFileTask;
import com.ys.acs.exception.FinderException;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-instance state, since every field is static and final.
 */
public class TransFileTaskImpl implements ITransFileTaskDao{
	
	private static final Logger LOG = LoggerFactory.getLogger(TransFileTaskImpl.class);
	
	/**
	 * Column list shared by every SELECT; each name must match a label read by getTransFileImpl
	 * and getTransFileTaskById, or the getter throws an SQLException that surfaces as
	 * FinderException.
	 */
	private static final String TRANSFILETASK_FIELD = "`task_id`, `file_id`, `sn`, `action`, `task`, `stage`, `terminable`, `task_commander`, `user`, `pass`, `create_time`, `finish_time`, `reason`";
	
	// runs the query with the given values bound in order and maps every row to a TransFileTask
	private static List<TransFileTask> getTransFileImpl(String sql, String... args) throws FinderException{
		List<TransFileTask> list = new ArrayList<TransFileTask>();

		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			conn = JdbcUtils.getConnection();
			preparedStatement = conn.prepareStatement(sql);
			// JDBC parameter indexes start at 1, hence i + 1; the number of args must equal the
			// number of ? in sql, for example three for sn, action and stage.
			for (int i = 0; i < args.length; i++) {
				preparedStatement.setString(i + 1, args[i]);
			}
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				TransFileTask tft = new TransFileTask();
				// getInt and getLong return 0 for an SQL NULL, so a missing finish_time reads back
				// as 0.
				tft.setTask_id(resultSet.getInt("task_id"));
				tft.setFile_id(resultSet.getInt("file_id"));
				tft.setSn(resultSet.getString("sn"));
				tft.setAction(resultSet.getString("action"));
				tft.setTask(resultSet.getString("task"));
				tft.setStage(resultSet.getString("stage"));
				tft.setTerminable(resultSet.getString("terminable"));
				tft.setTask_commander(resultSet.getLong("task_commander"));
				tft.setUser(resultSet.getString("user"));
				tft.setPass(resultSet.getString("pass"));
				tft.setCreate_time(resultSet.getLong("create_time"));
				tft.setFinish_time(resultSet.getLong("finish_time"));
				tft.setReason(resultSet.getString("reason"));
				list.add(tft);
			}
			
		} catch (SQLException e) {
			LOG.error("get TransFileTask failed ", e);
			// Only the message is carried into FinderException; the full cause is logged just
			// above.
			throw new FinderException(e.getMessage());
		}finally {
			// Runs on success and on failure alike, before the resources are released.
			LOG.debug("get TransFileTask SQL:{}", sql);
			JdbcUtils.release(conn, preparedStatement, resultSet);
		}
		// An empty list, not null, when no row matches.
		return list;
	}

	@Override
	public List<TransFileTask> getTransFileTasks(String sn)  throws FinderException{
		// Sorted ascending by create_time, so the oldest task comes first.
		String sql = String.format("SELECT %s FROM tbl_acs_file_task WHERE sn=? ORDER BY `create_time` ASC", 
				TRANSFILETASK_FIELD);
		return getTransFileImpl(sql, sn);
	}

	@Override
	public List<TransFileTask> getTransFileTasks(String sn, String action, String stage)  throws FinderException{
		String sql = String.format("SELECT %s FROM tbl_acs_file_task WHERE sn=? AND action=? AND stage=? ORDER BY `create_time` ASC", 
				TRANSFILETASK_FIELD);
		return getTransFileImpl(sql, sn, action, stage);
	}

	@Override
	public List<TransFileTask> getUploadTaskGroupList(String sn, String action, String stage, String group)  throws FinderException{
		// the column name cannot be bound, so backticks inside it are escaped
		String sql = String.format("SELECT %s FROM tbl_acs_file_task WHERE sn=? AND action=? AND stage=? GROUP BY `%s`", 
				TRANSFILETASK_FIELD, group == null ? null : group.replace("`", "``"));
		return getTransFileImpl(sql, sn, action, stage);
	}
	
	@Override
	public List<TransFileTask> getStageTaskList(String sn, String stage)  throws FinderException{
		// There is no ORDER BY here, so rows come back in whatever order the database returns.
		String sql = String.format("SELECT %s FROM tbl_acs_file_task WHERE sn=? AND stage=?", 
				TRANSFILETASK_FIELD);
		return getTransFileImpl(sql, sn, stage);
	}
	
	@Override
	public List<TransFileTask> getStageTaskList(String stage)  throws FinderException{
		String sql = String.format("SELECT %s FROM tbl_acs_file_task WHERE stage=?", 
				TRANSFILETASK_FIELD);
		return getTransFileImpl(sql, stage);
	}

	/**
	 * These statements have fixed text, so they are built once when the class loads instead of on
	 * each call.
	 */
	private static final String GET_TRANSFILETASK_BYID_SQL=String.format("SELECT %s FROM tbl_acs_file_task WHERE task_id=?",TRANSFILETASK_FIELD);
	private static final String UPDATE_TRANSFILETASK_STAGE_SQL="UPDATE tbl_acs_file_task SET stage=?, terminable=?, finish_time=?, reason=? WHERE task_id=?";
	private static final String UPDATE_TRANSFILETASK_PASS_SQL="UPDATE tbl_acs_file_task SET user=?,pass=? WHERE task_id=?";
	private static final String UPDATE_ALLPASTUPLOADCONFIG_SQL="UPDATE tbl_acs_file_task SET stage=?, finish_time=?, terminable=?, reason=? WHERE sn=? AND task=? AND stage in (?,?)";
	/**
	 * Matches tasks of the given kind still in start_trans or executing whose age, curTime minus
	 * create_time, exceeds diff; both bound values must use the same time unit as create_time.
	 */
	private static final String UPDATE_EXPIRE_TASK_SQL="UPDATE tbl_acs_file_task SET stage=?, finish_time=?, terminable=?, reason=? WHERE task=? AND stage in (?,?) AND ?-create_time>?";
	/**
	 * Removes only rows created before the cutoff, which is bound from the bean's finish_time.
	 */
	private static final String DELETE_ALLPASTUPLOAD_CONFIG_SQL="DELETE FROM tbl_acs_file_task WHERE sn=? AND task=? AND stage in (?,?,?) AND create_time < ?";
	
	//insert
	private static final String INSERT_TRANSFILETASK_SQL="INSERT INTO tbl_acs_file_task (`file_id`,`sn`,`action`,`task`,`stage`,`terminable`,`task_commander`,`user`,`pass`,`create_time`,`finish_time`,`reason`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";	
	
	@Override
	public TransFileTask getTransFileTaskById(int task_id) throws FinderException{
		TransFileTask tft=null;
		
		Connection conn=null;
		PreparedStatement pStmt=null;
		ResultSet rs=null;
		try {
			conn=JdbcUtils.getConnection();
			pStmt=conn.prepareStatement(GET_TRANSFILETASK_BYID_SQL);
			pStmt.setInt(1, task_id);
			rs=pStmt.executeQuery();
			// Only the first row is read, since one task_id is looked up.
			if(rs.next()) {
				tft=new TransFileTask();
				tft.setTask_id(rs.getInt("task_id"));
				tft.setFile_id(rs.getInt("file_id"));
				tft.setSn(rs.getString("sn"));
				tft.setAction(rs.getString("action"));
				tft.setTask(rs.getString("task"));
				tft.setStage(rs.getString("stage"));
				tft.setTerminable(rs.getString("terminable"));
				tft.setTask_commander(rs.getLong("task_commander"));
				tft.setUser(rs.getString("user"));
				tft.setPass(rs.getString("pass"));
				tft.setCreate_time(rs.getLong("create_time"));
				tft.setFinish_time(rs.getLong("finish_time"));
				tft.setReason(rs.getString("reason"));
			}	
		}catch (SQLException e) {
			LOG.error("get TransFileTaskById failed", e);
			throw new FinderException(e.getMessage());
		}finally {
			LOG.debug("get TransFileTaskById SQL:{} ARGS: {}", GET_TRANSFILETASK_BYID_SQL, task_id);
			JdbcUtils.release(conn, pStmt, rs);
		}
		// Checked after the finally block, so resources are released before the not-found
		// exception is thrown.
		if(tft==null) {
			LOG.info("can not find transferTask {}", task_id);
			throw new FinderException("transferTask is null");
		}
		return tft;
	}
	
	@Override
	public boolean updateTransFileTaskStage(TransFileTask tft) {
		boolean isSuccess=false;
		
		Connection conn=null;
		PreparedStatement pStmt=null;
		try {
			conn=JdbcUtils.getConnection();
			pStmt=conn.prepareStatement(UPDATE_TRANSFILETASK_STAGE_SQL);
			// Binding follows UPDATE_TRANSFILETASK_STAGE_SQL: stage, terminable, finish_time,
			// reason, then the key task_id.
			int parameterIndex = 1;
			pStmt.setString(parameterIndex++, tft.getStage());
			pStmt.setString(parameterIndex++, tft.getTerminable());
			pStmt.setLong(parameterIndex++, tft.getFinish_time());
			pStmt.setString(parameterIndex++, tft.getReason());
			pStmt.setInt(parameterIndex++, tft.getTask_id());
			// True means the statement ran; it is still true when no row has that task_id.
			pStmt.execute();
			isSuccess=true;
		}catch (SQLException e) {
			isSuccess=false;
			LOG.error("update TransFileTask stage failed ", e);
		}finally {
			LOG.debug("update SQL: {}, args:{}", UPDATE_TRANSFILETASK_STAGE_SQL, tft.toString());
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}
	
	@Override
	public boolean updateTransFileTaskPass(int task_id, String user, String pass) {
		boolean isSuccess=false;
		
		Connection conn=null;
		PreparedStatement pStmt=null;
		try {
			conn=JdbcUtils.getConnection();
			pStmt=conn.prepareStatement(UPDATE_TRANSFILETASK_PASS_SQL);
			int parameterIndex = 1;
			pStmt.setString(parameterIndex++, user);
			pStmt.setString(parameterIndex++, pass);
			pStmt.setInt(parameterIndex++, task_id);
			pStmt.execute();
			isSuccess=true;
		}catch (SQLException e) {
			isSuccess=false;
			LOG.error("update TransFileTask pass failed ", e);
		}finally {
			// The password is written as asterisks in the debug log while user and task_id appear
			// as given.
			LOG.debug("update SQL: {}, args: {},{},{}", UPDATE_TRANSFILETASK_PASS_SQL, user, "******", task_id);
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}
	
	@Override
	public boolean updateAllPastPendingUploadTask(TransFileTask tft) {
		boolean isSuccess=false;
		
		Connection conn=null;
		PreparedStatement pStmt=null;
		try {
			conn=JdbcUtils.getConnection();
			pStmt=conn.prepareStatement(UPDATE_ALLPASTUPLOADCONFIG_SQL);
			int parameterIndex = 1;
			// Unlike the stage update, finish_time is bound before terminable, matching the column
			// order of UPDATE_ALLPASTUPLOADCONFIG_SQL.
			pStmt.setString(parameterIndex++, tft.getStage());
			pStmt.setLong(parameterIndex++, tft.getFinish_time());
			pStmt.setString(parameterIndex++, tft.getTerminable());
			pStmt.setString(parameterIndex++, tft.getReason());
			pStmt.setString(parameterIndex++, tft.getSn());
			pStmt.setString(parameterIndex++, tft.getTask());
			// The two stage literals fill the IN list, so only this sn's tasks that are still in
			// wait_start or start_trans move to the caller's stage.
			pStmt.setString(parameterIndex++, "wait_start");
			pStmt.setString(parameterIndex++, "start_trans");
			pStmt.execute();
			isSuccess=true;
			
		}catch (SQLException e) {
			isSuccess=false;
			LOG.error("updateAllPastPendingUploadTask failed ", e);
		}finally {
			LOG.debug("update SQL: {}, args: {}", UPDATE_ALLPASTUPLOADCONFIG_SQL, tft.toString());
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}
	
	@Override
	public boolean updateTransFileTaskExpireStage(String task, Long curTime, Long diff) {
		boolean isSuccess=false;
		
		Connection conn=null;
		PreparedStatement pStmt=null;
		try {
			conn=JdbcUtils.getConnection();
			pStmt=conn.prepareStatement(UPDATE_EXPIRE_TASK_SQL);
			int parameterIndex = 1;
			// Example: curTime 10000, diff 3000 and create_time 6000 give 4000 > 3000, so the task
			// is marked failed with terminable "no" and reason "Expire Time Out"; a create_time of
			// 8000 gives 2000 and the task is left unchanged.
			pStmt.setString(parameterIndex++, "failed");
			pStmt.setLong(parameterIndex++, curTime);
			pStmt.setString(parameterIndex++, "no");
			pStmt.setString(parameterIndex++, "Expire Time Out");
			pStmt.setString(parameterIndex++, task);
			pStmt.setString(parameterIndex++, "start_trans");
			pStmt.setString(parameterIndex++, "executing");
			pStmt.setLong(parameterIndex++, curTime);
			pStmt.setLong(parameterIndex++, diff);
			pStmt.execute();
			isSuccess=true;
		}catch (SQLException e) {
			isSuccess=false;
			LOG.error("updateTransFileExpireStage failed ", e);
		}finally {
			LOG.debug("update SQL: {}, args: {}, {}, {}", UPDATE_EXPIRE_TASK_SQL, task, curTime, diff);
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}
	
	@Override
	public boolean deleteAllPastPendingUploadTask(TransFileTask tft) {
		boolean isSuccess=false;
		
		Connection conn=null;
		PreparedStatement pStmt=null;
		try {
			conn=JdbcUtils.getConnection();
			pStmt=conn.prepareStatement(DELETE_ALLPASTUPLOAD_CONFIG_SQL);
			int parameterIndex = 1;
			pStmt.setString(parameterIndex++, tft.getSn());
			// The task kind is fixed here, and the three stage literals fill the IN list, so only
			// upload_configuration_period rows in wait_start, start_trans or successed are
			// removed.
			pStmt.setString(parameterIndex++, "upload_configuration_period");
			pStmt.setString(parameterIndex++, "wait_start");
			pStmt.setString(parameterIndex++, "start_trans");
			pStmt.setString(parameterIndex++, "successed");
			// This is the last placeholder, so the index is not incremented.
			pStmt.setLong(parameterIndex, tft.getFinish_time());
			pStmt.execute();
			isSuccess=true;
			
		}catch (SQLException e) {
			isSuccess=false;
			LOG.error("Delete AllPastPendingUploadTask failed ", e);
		}finally {
			// Only the fixed task name is logged, not the sn or the cutoff.
			LOG.debug("Delete AllPastPendingUploadTask SQL: {}, args: {}", DELETE_ALLPASTUPLOAD_CONFIG_SQL, "upload_configuration_period");
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}
	
	@Override
	public int insertTransFileTask(TransFileTask tft) {
		// Stays -1 when the insert fails or no generated key comes back, so callers can test for
		// -1.
		int task_id=-1;
		Connection conn=null;
		PreparedStatement pStmt=null;
		ResultSet rs=null;
		try {
			conn=JdbcUtils.getConnection();
			// task_id is not in the column list; RETURN_GENERATED_KEYS lets the key produced by
			// the database be read back below.
			pStmt=conn.prepareStatement(INSERT_TRANSFILETASK_SQL,PreparedStatement.RETURN_GENERATED_KEYS);
			int parameterIndex = 1;
			pStmt.setInt(parameterIndex++, tft.getFile_id());
			pStmt.setString(parameterIndex++, tft.getSn());
			pStmt.setString(parameterIndex++, tft.getAction());
			pStmt.setString(parameterIndex++, tft.getTask());
			pStmt.setString(parameterIndex++, tft.getStage());
			pStmt.setString(parameterIndex++, tft.getTerminable());
			pStmt.setLong(parameterIndex++, tft.getTask_commander());
			pStmt.setString(parameterIndex++, tft.getUser());
			pStmt.setString(parameterIndex++, tft.getPass());
			pStmt.setLong(parameterIndex++, tft.getCreate_time());
			pStmt.setLong(parameterIndex++, tft.getFinish_time());
			pStmt.setString(parameterIndex++, tft.getReason());
			pStmt.executeUpdate();
			rs=pStmt.getGeneratedKeys();
			// Only the first generated key is read, since the statement inserts a single row.
			if(rs.next()) {
				task_id=rs.getInt(1);
			}
		}catch (SQLException e) {
			task_id=-1;
			LOG.error("insert TransFileTask error", e);
		}finally {
			LOG.debug("insert SQL: {}, args: {}, generate task id {}", INSERT_TRANSFILETASK_SQL, tft.toString(), task_id);
			JdbcUtils.release(conn, pStmt, null);
		}
		return task_id;
	}
}
