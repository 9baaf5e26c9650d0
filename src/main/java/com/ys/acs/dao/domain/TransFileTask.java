/*
 * Holds one file-transfer task for a device: the file_id and sn it concerns, its action and task
 * text, current stage, terminable flag, task_commander, user and pass, creation and finish times,
 * and a reason. Every field has a getter and setter, and toString prints them all.
 */
package com.ys.acs.dao.domain;

/**
 * One row of tbl_acs_file_task: a file download or upload task of a device.
 */
public class TransFileTask {
	/**
	 * A boxed Integer, so task_id can stay null until assigned, while the int file_id below reads
	 * 0 when unset.
	 */
	private Integer task_id;
	private int file_id;
	private String sn;
	private String action;
	private String task;
	private String stage;
	private String terminable;
	/**
	 * Boxed Long, so it may be null when no commander value is set.
	 */
	private Long task_commander;
	private String user;
	private String pass;
	/**
	 * create_time and finish_time are primitive longs, so an unset time reads as 0, not null.
	 */
	private long create_time;
	private long finish_time;
	private String reason;

	public Integer getTask_id() {
		return task_id;
	}

	public void setTask_id(Integer task_id) {
		this.task_id = task_id;
	}

	public int getFile_id() {
		return file_id;
	}

	public void setFile_id(int file_id) {
		this.file_id = file_id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public String getTerminable() {
		return terminable;
	}

	public void setTerminable(String terminable) {
		this.terminable = terminable;
	}

	public Long getTask_commander() {
		return task_commander;
	}

	public void setTask_commander(Long task_commander) {
		this.task_commander = task_commander;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public long getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(long finish_time) {
		this.finish_time = finish_time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public String toString() {
		return "TransFileTask{" + "task_id=" + task_id + ", " + "file_id=" + file_id + ", " + "sn=" + sn + ", " + "action=" + action + ", " + "task=" + task + ", " + "stage=" + stage + ", " + "terminable=" + terminable + ", " + "task_commander=" + task_commander + ", " + "user=" + user + ", " + "pass=" + pass + ", " + "create_time=" + create_time + ", " + "finish_time=" + finish_time + ", " + "reason=" + reason + "}";
	}
}
