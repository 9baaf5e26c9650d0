/*
 * Manages file-transfer tasks between the server and devices: it creates the transfer directories,
 * checks task types, builds transfer URLs, creates upload-config tasks, and handles device
 * TransferComplete and MApply reports. The static maps filled in the static block are shared
 * state, and getRpcFileType reads them to turn a task type into the RPC file-type string used in
 * responses and file paths. Every data access creates a fresh DAO instance rather than keeping
 * one. A task must be in stage start_trans when TransferComplete arrives. An upload that passes
 * the MD5 check ends as successed at that point, while a download that passes moves to executing.
 * MApply later sets download tasks to successed or failed from the device's own report.
 */
package com.ys.acs.web.service;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ys.acs.dao.IDeliveryFileDao;
import com.ys.acs.dao.IDeviceConfigFileDao;
import com.ys.acs.dao.ITransFileTaskDao;
import com.ys.acs.dao.domain.ApplyTaskStruct;
import com.ys.acs.dao.domain.DeliveryFile;
import com.ys.acs.dao.domain.DeviceConfigFile;
import com.ys.acs.dao.domain.DeviceInfo;
import com.ys.acs.dao.domain.TransFileTask;
import com.ys.acs.dao.impl.DeliveryFileImpl;
import com.ys.acs.dao.impl.DeviceConfigFileImpl;
import com.ys.acs.dao.impl.TransFileTaskImpl;
import com.ys.acs.exception.FinderException;
import com.ys.acs.tr069.rpc.MApply;
import com.ys.acs.tr069.rpc.MApplyResponse;
import com.ys.acs.tr069.rpc.TransferComplete;
import com.ys.acs.tr069.rpc.TransferCompleteResponse;
import com.ys.config.Configuration;
import com.ys.util.MyFileUtils;
import com.ys.util.MyStringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 处理文件传输Service
 * */
public class TransferService {

	public static final Logger LOG = LoggerFactory.getLogger(TransferService.class);

	/****** 任务类型 task *****/
	public static final String TASK_COMMANDER_INNER = "ACS"; // 来自ACS内部的任务
	/**
	 * Upload tasks have no delivery file, so deployUploadConfigTask stores this 0 as their
	 * file_id.
	 */
	public static final int FILEID_UPLOAD = 0;			  // 上传无file_id;
	/**
	 * Tasks are created as terminable ("yes"), and both completion handlers switch them to "no"
	 * before saving.
	 */
	public static final String TERMINABLE_EN = "yes";
	public static final String TERMINABLE_DIS = "no";
	/**
	 * These four task types are exactly the values isTaskTypeValid accepts and the keys of
	 * taskTypeMap.
	 */
	public static final String TASK_DELIVERY_CONFIG = "delivery_configuration";
	public static final String TASK_DELIVERY_FIRMWARE = "delivery_upgrade_file";
	public static final String TASK_UPLOAD_CONFIG = "upload_configuration";
	public static final String TASK_UPLOAD_CONFIG_PERIOD = "upload_configuration_period";

	public static final String FILE_TYPE_FIRMWARE = "firmware";
	public static final String FILE_TYPE_CONFIG_FILE = "config_file";
	public static final String FORCE_UPDATE_YES = "yes";
	public static final String FORCE_UPDATE_NO = "no";


	// RPC method
	public static final String RPC_UPLOAD_CONFIG_FILE = "1 Vendor Configuration File";
	/**
	 * Filled in the static block with a single entry, for config_file.
	 */
	public static final Map<String, String> uploadTypeMap = new HashMap<>();
	public static final String RPC_DOWNLOAD_CONFIG_FILE = "3 Vendor Configuration File";
	public static final String RPC_DOWNLOAD_FIRMWARE = "1 Firmware Upgrade Image";
	/**
	 * Maps a file type (config_file or firmware) to the RPC file-type string used for downloads.
	 */
	public static final Map<String, String> downloadTypeMap = new HashMap<>();
	/**
	 * getRpcFileType reads only this map, and both upload task types map to the same RPC string,
	 * so either type resolves to the same upload file path.
	 */
	public static final Map<String, String> taskTypeMap = new HashMap<>();	// task type
	/**
	 * Stages read by the handlers: TransferComplete accepts only start_trans, leaves stopped tasks
	 * untouched, and writes executing, successed or failed.
	 */
	public static final String STAGE_WAIT = "wait_start"; // 开始等待
	public static final String STAGE_START = "start_trans"; 		 // 开始传输
	public static final String STAGE_STOP = "stopped";		 // 停止中
	public static final String STAGE_EXECUTING = "executing";    //  执行中 
	public static final String STAGE_SUCCESSED = "successed"; // 执行成功
	public static final String STAGE_FAILED = "failed";		//执行失败
	public static final String ACTION_UPLOAD = "upload";
	public static final String ACTION_DOWNLOAD = "download";

	/**
	 * The delivery and upload directories are created by initTransferDir through their configure
	 * and firmware subdirectories.
	 */
	public static final String TRANSFER_DELIVER_FILE_DIR = "/clouddata/myacs/delivery_file/"; /* 下发文件 */
	public static final String TRANSFER_DELIVER_CONFIG_DIR = "/clouddata/myacs/delivery_file/configure/"; /* 下发配置 */
	public static final String TRANSFER_DELIVER_FIRMWARE_DIR = "/clouddata/myacs/delivery_file/firmware/"; /* 下发固件 */
	public static final String TRANSFER_UPLOAD_FILE_DIR = "/clouddata/myacs/upload_file/"; /* 上载文件 */
	/**
	 * Holds per-task temporary uploads named <task_id>.conf until the MD5 check passes.
	 */
	public static final String TRANSFER_UPLOAD_CONFIG_DIR = "/clouddata/myacs/upload_file/configure/"; /* 上载配置 */
	public static final String TRANSFER_DEVICE_FILE_DIR = "/clouddata/myacs/device_file/";    /* 设备文件 */
	/**
	 * Holds the last accepted configuration of each device, named <sn>.conf.
	 */
	public static final String TRANSFER_DEVICE_CONFIG_FILE_DIR = "/clouddata/myacs/device_file/configure/"; /* 设备配置 */


	/**
	 * In seconds, because isNeedUploadConfig compares it with a difference of epoch seconds, so
	 * 1800 means 30 minutes.
	 */
	private static final int uploadPeriod = 1800;    // 判断是否上报，间隔时间？

	/**
	 * Expiry windows in seconds, passed to the DAO by handleExpireTask.
	 */
	public static final Long FIRMWARE_EXPIRE = 3600L;
	public static final Long CONFIG_EXPIRE = 3600L;

	static {

		// RPC 传输任务类型
		uploadTypeMap.put(FILE_TYPE_CONFIG_FILE, RPC_UPLOAD_CONFIG_FILE);

		downloadTypeMap.put(FILE_TYPE_CONFIG_FILE, RPC_DOWNLOAD_CONFIG_FILE);
		downloadTypeMap.put(FILE_TYPE_FIRMWARE, RPC_DOWNLOAD_FIRMWARE);

		taskTypeMap.put(TASK_DELIVERY_CONFIG, RPC_DOWNLOAD_CONFIG_FILE);
		taskTypeMap.put(TASK_DELIVERY_FIRMWARE, RPC_DOWNLOAD_FIRMWARE);
		taskTypeMap.put(TASK_UPLOAD_CONFIG, RPC_UPLOAD_CONFIG_FILE);
        taskTypeMap.put(TASK_UPLOAD_CONFIG_PERIOD, RPC_UPLOAD_CONFIG_FILE);
	}

	/**
	 * mkdirs also creates the missing parents, so these four calls create the whole tree under
	 * /clouddata/myacs. The boolean results are ignored, so directories that already exist cause
	 * no error.
	 */
	public static void initTransferDir(){
		File dir = new File(TRANSFER_DELIVER_CONFIG_DIR);
		dir.mkdirs();

		dir = new File(TRANSFER_DELIVER_FIRMWARE_DIR);
		dir.mkdirs();

		dir = new File(TRANSFER_UPLOAD_CONFIG_DIR);
		dir.mkdirs();

		dir = new File(TRANSFER_DEVICE_CONFIG_FILE_DIR);
		dir.mkdirs();

	}

	/**
	 * 判断任务类型是否合法
	 * @param task
	 * @return
	 */
	public static boolean isTaskTypeValid(String task){
		boolean typeIsValid = false;
		// A switch on a String throws NullPointerException for a null task, so callers must pass a
		// non-null value.
		switch(task){
		case TASK_DELIVERY_CONFIG:
			typeIsValid = true;
		    break;
		case TASK_DELIVERY_FIRMWARE:
			typeIsValid = true;
			break;
		case TASK_UPLOAD_CONFIG:
			typeIsValid = true;
			break;
        case TASK_UPLOAD_CONFIG_PERIOD:
            typeIsValid = true;
            break;
		default:
			 break;
		}
		return typeIsValid;
	}

	/** 根据任务类型，获取下发RPC类型 */
	public static String getRpcFileType(String task){
		// Returns null for any task type outside the four keys.
		return taskTypeMap.get(task);
	}

	/************* 获取文件传输的IP PORT ****************/
	public static String getUploadUrl(String sn){
		// The URL uses only the configured server IP, so every device gets the same upload
		// address.
		return "https://" + Configuration.getServerIP() + ":8443/upload";
	}

	public static String getDownloadUrl(String sn){
		return "https://" + Configuration.getServerIP() + ":8443/download";
	}

	/************ 查询设备配置文件、下发文件 ***************/
	public static DeviceConfigFile getDeviceConfigFile(String sn) throws FinderException {
		IDeviceConfigFileDao idcd = new DeviceConfigFileImpl();
		return idcd.getDeviceConfigFile(sn);
	}

	public static DeliveryFile getDeliveryFile(int file_id) throws FinderException {
		IDeliveryFileDao idfd = new DeliveryFileImpl();
		return idfd.getDeliveryFile(file_id);
	}

	/**
	 * Returns true, meaning a fresh upload is needed, when the device has no config record, has no
	 * update time, is outside the 1800-second window, or has no local file. For example, with
	 * update_time 1000 and now 2900 the difference is 1900, which is over 1800, so it returns
	 * true. With now 2000 the difference is 1000, so the result depends on whether <sn>.conf
	 * exists.
	 */
	public static boolean isNeedUploadConfig(String sn){
		long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
		String filePath = TransferService.getUploadFilePath(sn, RPC_UPLOAD_CONFIG_FILE);
		DeviceConfigFile df;
		try{
			df = TransferService.getDeviceConfigFile(sn);
		}
		catch(FinderException e){
			LOG.error("cannot find {} config file", sn);
			// A lookup failure is treated the same as never having uploaded.
			return true;  // 未上传过配置，直接上载配置
		}
		if ( df == null ){
			return true;  // 未上传过配置，直接上载配置
		}
		// A zero or negative update time cannot be trusted for the window check, so an upload is
		// forced.
		if ( df.getUpdate_time() <= 0 ){
			LOG.error( "{} config file no update time: {}", sn, df.getUpdate_time() );
			return true; /* 上传过配置，但无update time,直接上载配置*/
		}

		long diffTime = currentTime - df.getUpdate_time();
		LOG.debug("difftime is {}", diffTime);
		// A negative difference means the stored time is later than now, and this also forces an
		// upload instead of trusting the record.
		if( (diffTime > uploadPeriod) || (diffTime < 0) ) { /* 判断是否需要直接上载配置 */
			return true;
		}
		// The file is checked last, so a recent database record still needs the file on disk to
		// skip the upload.
		File file = new File(filePath);    // 设备配置文件
		if(!file.exists()){
			return true; /* 文件不存在，直接上载*/
		}
		return false;
	}
	/************* 更新任务状态  **************/
	public static TransFileTask getFileTaskById(int task_id) throws FinderException{
		ITransFileTaskDao tftDao = new TransFileTaskImpl();
		return tftDao.getTransFileTaskById(task_id);
	}

	/************* 下发任务  **********************/
	/**
	 * 查询下发任务列表（下发固件 、 下发配置）
	 * @param sn
	 * @param stage
	 * @return
	 * @throws FinderException
	 */
	public static List<TransFileTask> getDownloadTaskList(String sn, String stage) throws FinderException{

		ITransFileTaskDao tftDao = new TransFileTaskImpl();
		// Filters by the download action, so this returns both firmware and config deliveries in
		// the given stage.
		return tftDao.getTransFileTasks(sn, ACTION_DOWNLOAD, stage);
	}

	/************* 上载任务 ************************/
	/**
	 * 查询上载任务列表(上载配置)
	 * @param sn
	 * @param stage
	 * @return
	 * @throws FinderException
	 */
	public static List<TransFileTask> getUploadTaskList(String sn, String stage) throws FinderException{

		ITransFileTaskDao tftDao = new TransFileTaskImpl();
		return tftDao.getTransFileTasks(sn, ACTION_UPLOAD, stage);
	}
	/**
	 * 查询上载任务组
	 * @param sn
	 * @param stage
	 * @return
	 * @throws FinderException
	 */
	public static List<TransFileTask> getUploadTaskGroupList(String sn, String stage, String group) throws FinderException{

		ITransFileTaskDao tftDao = new TransFileTaskImpl();
		// Same as getUploadTaskList, but the DAO also filters by group.
		return tftDao.getUploadTaskGroupList(sn, ACTION_UPLOAD, stage, group);
	}


	/************** 所有任务状态详情 表格 *************************/
	/**
	 * 查询某设备特定任务状态下的任务详情
	 * @param sn
	 * @param stage
	 * @return
	 * @throws FinderException
	 */
	public static List<TransFileTask> getStageTaskList(String sn, String stage) throws FinderException{

		ITransFileTaskDao tftDao = new TransFileTaskImpl();
		return tftDao.getStageTaskList(sn, stage);
	}

	/**
	 * 查询特定任务状态下所有设备任务详情
	 * @param stage
	 * @return
	 * @throws FinderException
	 */
	public static List<TransFileTask> getStageTaskList(String stage) throws FinderException{

		ITransFileTaskDao tftDao = new TransFileTaskImpl();
		return tftDao.getStageTaskList(stage);
	}

	/************* 部署一条新的上载任务 ********************/
	/**
	 * 创建 1 Vendor configure file传输任务
	 * @param sn
	 * @return
	 */
	public static TransFileTask deployUploadConfigTask(String sn){
		// Epoch seconds, the same unit that isNeedUploadConfig and handleExpireTask use.
		long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
		ITransFileTaskDao tftDao = new TransFileTaskImpl();
		int task_id=-1;
		TransFileTask tft = new TransFileTask();
		tft.setFile_id(FILEID_UPLOAD); /* 文件id */
		tft.setAction(ACTION_UPLOAD);  /* 任务行为 */
		// Uses the periodic upload type, so the CONFIG_EXPIRE window for that type applies when
		// handleExpireTask runs.
		tft.setTask(TASK_UPLOAD_CONFIG_PERIOD); /* 任务类型 */
		tft.setTask_commander(0L);
		tft.setTerminable(TERMINABLE_EN);
		tft.setCreate_time(currentTime);    /* 任务创建时间 */
		// Starts equal to the creation time; the completion handlers overwrite it.
		tft.setFinish_time(currentTime);    /* 任务完成时间 */
		tft.setStage(STAGE_WAIT);     /* 任务状态 */
		// Each task gets a new random 16-character user and pass for its transfer.
		tft.setUser(MyStringUtil.generateRandomString(16));          /* 任务用户 */
		tft.setPass(MyStringUtil.generateRandomString(16));         /* 任务密匙 */
		tft.setSn(sn);
		// The returned id is the value a device later sends back as CommandKey, which
		// handleTransComplete and handleMApply parse to find this task.
		task_id = tftDao.insertTransFileTask(tft);    /* 将任务添加到数据库中 */
		tft.setTask_id(task_id);    /* 设置任务的id */
		return tft;
	}

	/*********** TransferComplete 时，更新任务状态 **************/

	/**
	 * 更新任务状态到数据库，包括stage、reason
	 * @param tft
	 * @return
	 */
	public static boolean updateTransFileTaskStage(TransFileTask tft){
		ITransFileTaskDao tftDao = new TransFileTaskImpl();
		return tftDao.updateTransFileTaskStage(tft);
	}

	/*********** 获取设备配置文件实际路径 ***************/
	public static String getUploadFilePath(String sn, String type){
		// Returns null for every type except the upload-config RPC string.
		String path=null;
		switch(type){
		case RPC_UPLOAD_CONFIG_FILE:
			// For example, sn ABC gives /clouddata/myacs/device_file/configure/ABC.conf.
			path = TRANSFER_DEVICE_CONFIG_FILE_DIR + sn + ".conf";   /* 上载配置文件路径 */
			break;
		}
		return path;
	}

	/*********** 获取 设备上载 临时文件实际路径 ***************/
	public static String getUploadFilePath(int task_id, String type){
		String path=null;
		switch(type){
		case RPC_UPLOAD_CONFIG_FILE:
			// For example, task 42 gives /clouddata/myacs/upload_file/configure/42.conf.
			path = TRANSFER_UPLOAD_CONFIG_DIR + task_id + ".conf";
			break;
		}
		return path;
	}

	/********* TransferComplete中 上传配置文件成功时，记录更新到数据库 *************/
	public static boolean uploadDeviceFileConfig(String sn, long currentTime){

		// The record carries only sn, update time and force_updating "no". The DAO's replace call
		// writes it, and the update time becomes the start of the next 1800-second window.
		DeviceConfigFile dcf = new DeviceConfigFile();
		IDeviceConfigFileDao dcfDao = new DeviceConfigFileImpl();

		dcf.setSn(sn);
		dcf.setUpdate_time(currentTime);
		dcf.setForce_updating(FORCE_UPDATE_NO);
		return dcfDao.replaceDeviceConfigFile(dcf);
	}

	/*********** 更新或删除以往待处理的上传任务 *****************/
	public static boolean updateAllPastUploadTask(TransFileTask tft){
		ITransFileTaskDao tftDao = new TransFileTaskImpl();
		return tftDao.updateAllPastPendingUploadTask(tft);
	}
	public static boolean deleteAllPastUploadTask(TransFileTask tft){
		ITransFileTaskDao tftDao = new TransFileTaskImpl();
		return tftDao.deleteAllPastPendingUploadTask(tft);
	}

	/************ 任务传输URL 用户、密码 **********************/
	public static boolean updateTransFileTaskPass(int task_id, String user, String pass){
		ITransFileTaskDao tftDao = new TransFileTaskImpl();
		return tftDao.updateTransFileTaskPass(task_id, user, pass);
	}

	/*********** TransferComplete response  *************/
	/**
	 * TransferComplete  出错
	 * @param tc
	 * @param tft
	 * @param reason
	 * @return
	 */
	private static TransferCompleteResponse respTCFailure(TransferComplete tc, TransFileTask tft,
							String reason) {

		// Status 0 marks failure and respTCSuccess uses 1. This method also saves stage failed and
		// the reason, so every failure path persists the task.
		TransferCompleteResponse tcresp = new TransferCompleteResponse(tc.getCommandKey(),
				0,
				tft.getAction(), getRpcFileType(tft.getTask()));
		tft.setStage(STAGE_FAILED);
		tft.setReason(reason);
		updateTransFileTaskStage( tft );
		return tcresp;

	}

	/**
	 * Sends failure status 0 but does not touch the database, so a task the user stopped stays
	 * stopped.
	 */
	private static TransferCompleteResponse respTCStopped(TransferComplete tc, TransFileTask tft) {
		return new TransferCompleteResponse( tc.getCommandKey(),
				0,
				tft.getAction(), getRpcFileType(tft.getTask()) );
	}

	/********** TransferComplete 成功响应，任务进入执行中 **********/
	private static TransferCompleteResponse respTCSuccess(TransferComplete tc, TransFileTask tft){
		TransferCompleteResponse tcresp = new TransferCompleteResponse(tc.getCommandKey(),
				1,
				tft.getAction(), getRpcFileType(tft.getTask()));
		tft.setStage(STAGE_EXECUTING);
		updateTransFileTaskStage( tft );
		return tcresp;
	}

	/**
	 * For callers that have already saved the final stage themselves.
	 */
	private static TransferCompleteResponse respTCSuccessWithoutUpdate(TransferComplete tc, TransFileTask tft){
		return new TransferCompleteResponse(tc.getCommandKey(),
				1,
				tft.getAction(), getRpcFileType(tft.getTask()));
	}
	/************* TransferComplete Handle *******************/
	public static TransferCompleteResponse handleTransComplete(TransferComplete tc) {
		String md5, fc, fs, acsMd5 ;
		// Default reply with status 0 and no action or file type, used when the task cannot be
		// identified.
		TransferCompleteResponse tcresp = new TransferCompleteResponse(tc.getCommandKey(),
				0);
		md5 = tc.getMd5sum();
		fc = tc.getFaultCode();   		/*  返回错误代码：成功 fc为0，失败 必返回 fc */
		fs = tc.getFaultString();	/* 错误描述 */
		TransFileTask tft = null;
		DeliveryFile df = null;
		LOG.info("handling [TransComplete], md5 {}",md5);

		try{
			// CommandKey must be the decimal task id set when the task was created.
			tft = getFileTaskById(Integer.parseInt(tc.getCommandKey()));
		}catch(FinderException e){
			return tcresp;
		}
		if(tft == null){
			LOG.error("transfercomplete: can not find {} transfertask",tc.getCommandKey());
			return tcresp;
		}
		LOG.info("=-------------- fc {}. fs {} .============",fc, fs);
		// An empty fault code or "0" means the device reported success. Any other code fails the
		// task with the device's fault string as the reason.
		if( !StringUtils.isEmpty( fc ) && !fc.equals("0") ){
			return respTCFailure(tc, tft, fs);
		}

		// Checked before the stage check so that a stopped task is not overwritten as failed for
		// an invalid stage.
		if(tft.getStage().equals( STAGE_STOP )){    /* 任务被人为停下 */
			LOG.info("the file task {} is stopped by user", tft.getTask());
			return respTCStopped( tc, tft );
		}

		if( !tft.getStage().equals(STAGE_START)){
			LOG.info("the file task {} is stage {}", tft.getTask(), tft.getStage());
			return respTCFailure(tc, tft, "invalid stage");
		}

		/*检查上载下载是否成功，并更新数据库*/
		long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
		// These changes live only on the object until one of the update calls below saves them,
		// and every path from here on makes such a call.
		tft.setFinish_time(currentTime);
		tft.setTerminable(TERMINABLE_DIS);

		// 添加devicefileconfig表中的数据
		if(tft.getAction().equals(ACTION_UPLOAD)){
			// The temporary file is found by task id, not by sn.
			String taskConfig = getUploadFilePath(tft.getTask_id(), getRpcFileType(tft.getTask()));
			try {
				acsMd5 = MyFileUtils.md5File(taskConfig);
			} catch (IOException e1) {
				acsMd5 = null;
				LOG.error("can not get acsMd5", e1);
			}

			// An unreadable or missing temporary file fails the task before any MD5 comparison.
			if( StringUtils.isEmpty( acsMd5 )){
				LOG.error("acsMd5 is empty");
				return respTCFailure(tc, tft, "Can not Get File MD5");
			}

			// The device's reported MD5 must be non-empty and match the MD5 of the file the server
			// received.
			if( !StringUtils.isEmpty( md5 ) && acsMd5.equals(md5)) {

				/* update deviceconfigfile, 视为上载成功时，将更新设备中配置的默认状态 */
				try{
					MyFileUtils.moveFiles(taskConfig,
							getUploadFilePath( tft.getSn(), getRpcFileType( tft.getTask() ) ));

				}catch(IOException e){
					LOG.error("copyFiles error", e);
					return respTCFailure(tc, tft, "Copy Files Error");
				}

				// Records finish_time as the device's config update time, which resets the
				// isNeedUploadConfig window.
				TransferService.uploadDeviceFileConfig(tft.getSn(), tft.getFinish_time());

				tft.setStage(STAGE_SUCCESSED);
 		        tft.setReason("");
				TransferService.updateTransFileTaskStage( tft );
				// After a successful upload, older pending upload tasks of this device are deleted
				// through the DAO.
				TransferService.deleteAllPastUploadTask(tft);
				// The stage is already saved as successed, so the reply is sent without writing it
				// again.
				return respTCSuccessWithoutUpdate(tc, tft);

			}

			// 校验失败
			LOG.error("Incorrect MD5Sum!");
			return respTCFailure(tc, tft,"Incorrect MD5Sum");

		}else if(tft.getAction().equals(ACTION_DOWNLOAD)){

			try{
				// A FinderException is only logged, and the null check below turns it into a
				// failure.
				df = getDeliveryFile(tft.getFile_id());
			}catch(FinderException e){
				LOG.error("can not find DeliverFile {}", tft.getFile_id());
			}
			if(df == null)
			{
				LOG.error("can not find DeliverFile in TransferComplete");
				return respTCFailure(tc, tft, "can not find DeliverFile in TransferComplete");
			}
			// The device must report an MD5 equal to the one stored for the delivery file,
			// otherwise the download fails.
			if(StringUtils.isEmpty( md5 ) || !df.getMd5().equals(md5)){	// 文件传输失败
				LOG.error("incorrect MD5 checkSum!");
				return respTCFailure(tc, tft, "incorrect MD5 checkSum");
			}
		}
		// Reached by downloads that pass the checks and by any action other than upload or
		// download. These tasks move to executing and wait for MApply.
		return respTCSuccess(tc, tft);
	}

	/************** MApply 处理********************/
	public static MApplyResponse handleMApply( MApply mapply  ){

		TransFileTask tft = null;
		DeliveryFile df = null;
		DeviceInfo di = null;

		List<ApplyTaskStruct> applyTaskList = mapply.getApplyTaskList();

		// One timestamp is used as finish_time for every task in the batch.
		long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;

		/* 遍历ApplyTaskList */
		for( ApplyTaskStruct app :applyTaskList ){
			LOG.info("--------apply tft {}, {}, {} ------", app.getCommandKey() , app.getFinishTime() , app.getSuccessed());
			/* 查找Task, 设置完成时间，不可终止 */

			try{
				// A task that is missing or not found is skipped, and the rest of the list is
				// still processed.
				tft = getFileTaskById(Integer.parseInt(app.getCommandKey()));
			}catch(FinderException e){
				LOG.error("can not find task {}", app.getCommandKey());
				continue;
			}
			if(tft == null){
				LOG.error("can not find task {} for apply finish", app.getCommandKey());
				continue;
			}

			tft.setFinish_time(currentTime);
			tft.setTerminable( TERMINABLE_DIS );

			/* 任务执行失败 */
			if( app.getSuccessed()  == 0)
			{
				// A report with successed 0 fails the task at once, without looking up the
				// delivery file or the device.
				tft.setStage(STAGE_FAILED);
				tft.setReason("device failed when applying");
				updateTransFileTaskStage( tft );
				continue;
			}

			/* 查找delivery file 升级配置名称 */
			df = null;
			// df is reset before each lookup so that a previous task's delivery file is never
			// reused.
			try{
				df = getDeliveryFile( tft.getFile_id() );
			}catch(FinderException e){
				LOG.error("can not get delivery file {}", tft.getFile_id());
			}
			// A missing delivery file is only logged here: firmware tasks fail below, while config
			// tasks still succeed.
			if(df == null)
			{
				LOG.error("can not get Delivery file {}", tft.getFile_id());
			}

			/* 查询设备的现版本信息 */
			try{
				// The device's current firmware, read from its stored info, is what decides
				// firmware success below.
				di = DeviceService.findDevice( tft.getSn() );
			} catch(FinderException e){
				LOG.error("can not find deviceInfo {}", tft.getSn());
				continue;
			}

			if( di == null ){
				LOG.error("can not find deviceinfo {}", tft.getSn());
				continue;
			}

			switch( tft.getTask() ){
				case TASK_DELIVERY_FIRMWARE:
					if(df == null){
						tft.setStage(STAGE_FAILED);
						tft.setReason("can not find DeliverFile in MApply");
						break;
					}

					/* 获取Delivery file Expect条目中 固件版本信息 */
					JSONObject obj = JSON.parseObject(df.getExpect());
					System.out.println("name："+obj.getString("name"));
					String expectedFirmware = obj.getString("upload_ver");
					String lastFirmware = obj.getString("current_ver");

					if( !StringUtils.isEmpty(expectedFirmware) && expectedFirmware.equals( di.getFirmware() ) ){
						LOG.info("=== {} successfully upgrade to {} ===", df.getExpect() );
						tft.setStage(STAGE_SUCCESSED);
					}
					else{
						 LOG.error("=== {} failed upgrade to {}, now is {} ===", df.getExpect(), di.getFirmware());
						 tft.setStage(STAGE_FAILED);
						 // If both versions are present, the reason is a mismatch; if either is
						 // empty, the expected firmware is reported as confused.
						 if( !StringUtils.isEmpty(expectedFirmware) && !StringUtils.isEmpty(lastFirmware) ){
							 tft.setReason("the device's firmware is not in conformity with expectations");
						 }else
							 tft.setReason("expected firmware is confused");
					}
					break;

				// A config delivery succeeds as soon as the device reports success, with no
				// further check.
				case TASK_DELIVERY_CONFIG:
					 tft.setStage(STAGE_SUCCESSED);
					 break;
				// Any other task type, including upload types that reach MApply, fails as unknown.
				default:
					tft.setStage(STAGE_FAILED);
					tft.setReason("unknown task");
			}

			// Saves the stage set by the switch. Tasks the device reported as failed were already
			// saved before the continue.
			TransferService.updateTransFileTaskStage( tft );

		}

		// The reply is empty whatever the outcome of each task.
		return new MApplyResponse();
	}


	/**
	 * Parses a fixed sample expect string and logs its upload_ver and current_ver, the same way
	 * handleMApply reads them.
	 */
	public static void jsonTest(){
		String adn = "{\"current_ver\":\"55.1.0.60\",\"upload_ver\":\"55.1.0.61\"}";
		JSONObject obj = JSON.parseObject(adn);
		String expectedFirmware = obj.getString("upload_ver");
		String lastFirmware = obj.getString("current_ver");
		LOG.info("!!!!!!!!!!------ expected : {}, last : {} --------!!!!!!!!!!!!", expectedFirmware, lastFirmware);
	}

	/********** 处理过期失效的任务 **************/
	public static void handleExpireTask(){
		long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
		ITransFileTaskDao tftDao = new TransFileTaskImpl();
		// Each task type is passed with the current time and its expiry in seconds. Which tasks
		// expire, and the stage they get, is decided by the DAO.
		tftDao.updateTransFileTaskExpireStage(TASK_UPLOAD_CONFIG, currentTime, CONFIG_EXPIRE );
		tftDao.updateTransFileTaskExpireStage(TASK_UPLOAD_CONFIG_PERIOD, currentTime, CONFIG_EXPIRE);
		tftDao.updateTransFileTaskExpireStage(TASK_DELIVERY_CONFIG, currentTime, CONFIG_EXPIRE );
		tftDao.updateTransFileTaskExpireStage(TASK_DELIVERY_FIRMWARE, currentTime, FIRMWARE_EXPIRE );
	}

}
