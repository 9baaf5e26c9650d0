/*
 * Plain data holder for a command key, a finish time and a success count or flag, with a toString
 * for logging.
 */
package com.ys.acs.dao.domain;

public class ApplyTaskStruct {
	private String commandKey;

	/**
	 * Boxed Long, so it can be null when unset, unlike successed, which defaults to 0.
	 */
	private Long finishTime;

	private int successed;

    public String getCommandKey() {
        return commandKey;
    }

    public void setCommandKey(String commandKey) {
        this.commandKey = commandKey;
    }

    public Long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Long finishTime) {
        this.finishTime = finishTime;
    }

    public int getSuccessed() {
        return successed;
    }

    public void setSuccessed(int successed) {
        this.successed = successed;
    }

    @Override
    public String toString() {
        return "ApplyTaskStruct{" +
                "commandKey='" + commandKey + '\'' +
                ", finishTime=" + finishTime +
                ", successed=" + successed +
                '}';
    }
}
