/*
 * Contract for persisting transfer-file tasks. Finders select tasks by serial number, action,
 * stage, upload group or id, and declare FinderException. Writers insert tasks, move their stage,
 * set credentials, handle past pending uploads and expire stages, and report their outcome through
 * int or boolean return values instead of throwing.
 */
package com.ys.acs.dao;

import com.ys.acs.dao.domain.TransFileTask;
import com.ys.acs.exception.FinderException;

import java.util.List;

public interface ITransFileTaskDao {

	List<TransFileTask> getTransFileTasks(String sn) throws FinderException;

	List<TransFileTask> getTransFileTasks(String sn, String action, String stage) throws FinderException;

	List<TransFileTask> getUploadTaskGroupList(String sn, String action, String stage, String group)
			throws FinderException;

	List<TransFileTask> getStageTaskList(String sn, String stage) throws FinderException;

	List<TransFileTask> getStageTaskList(String stage) throws FinderException;

	TransFileTask getTransFileTaskById(int taskId) throws FinderException;

	int insertTransFileTask(TransFileTask transFileTask);

	boolean updateTransFileTaskStage(TransFileTask transFileTask);

	boolean updateTransFileTaskPass(int taskId, String user, String pass);

	boolean updateAllPastPendingUploadTask(TransFileTask pastTask);

	boolean deleteAllPastPendingUploadTask(TransFileTask pastTask);

	boolean updateTransFileTaskExpireStage(String task, Long curTime, Long diff);

}
