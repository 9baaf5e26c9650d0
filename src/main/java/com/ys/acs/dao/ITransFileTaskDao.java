package com.ys.acs.dao;

import com.ys.acs.dao.domain.TransFileTask;
import com.ys.acs.exception.FinderException;

import java.util.List;

/**
 * Finder methods report lookup failure with FinderException, while the write methods report their
 * outcome through the return value.
 */
public interface ITransFileTaskDao {

	List<TransFileTask> getTransFileTasks(String sn) throws FinderException;

	List<TransFileTask> getTransFileTasks(String fileName, String sn, String fileType) throws FinderException;

	List<TransFileTask> getUploadTaskGroupList(String sn, String filePath, String fileGroup, String fileType)
			throws FinderException;

	List<TransFileTask> getStageTaskList(String sn, String fileType) throws FinderException;

	List<TransFileTask> getStageTaskList(String fileType) throws FinderException;

	TransFileTask getTransFileTaskById(int taskId) throws FinderException;

	int insertTransFileTask(TransFileTask transFileTask);

	boolean updateTransFileTaskStage(TransFileTask transFileTask);

	boolean updateTransFileTaskPass(int id, String filePass, String sn);

	boolean updateAllPastPendingUploadTask(TransFileTask pastTask);

	boolean deleteAllPastPendingUploadTask(TransFileTask pastTask);

	boolean updateTransFileTaskExpireStage(String fileType, Long exTime, Long createTime);

}
