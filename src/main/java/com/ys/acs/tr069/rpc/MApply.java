/*
 * Parses an incoming MApply message into a list of task records. Each child of ApplyTaskList
 * becomes one ApplyTaskStruct holding its command key, its finish time as a long and its Successed
 * value as an int. Building an outgoing body adds nothing, so the class is only read from parsed
 * messages.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.dao.domain.ApplyTaskStruct;
import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MApply extends CwmpMessage {

	/**
	 * for seiralizable
	 */
	private static final long serialVersionUID = 7202338234676217961L;

	public List<ApplyTaskStruct> getApplyTaskList() {
		return applyTaskList;
	}

	public void setApplyTaskList(List<ApplyTaskStruct> applyTaskList) {
		this.applyTaskList = applyTaskList;
	}

	/**
	 * Created empty in the constructor and appended to by configureParse in message order;
	 * setApplyTaskList replaces the whole list.
	 */
	private List<ApplyTaskStruct> applyTaskList;

	/**
	 * 构造函数初始化相应的集合
	 *
	 */
	public MApply() {
		super("MApply");
		this.applyTaskList = new ArrayList<>();
	}

	@Override
	protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {

	}

	@Override
	protected void configureParse(MessageBody messageBody) {
		MessageArgument argument = messageBody.getChild("ApplyTaskList");
		Iterator<MessageArgument> params = argument.childIterator();
		// getChild gives null for an absent child, so an entry lacking CommandKey, FinishTime or
		// Successed throws on getValue.
		while (params.hasNext()) {
			MessageArgument param = params.next();
			MessageArgument commandKey = param.getChild("CommandKey");
			MessageArgument finishTime = param.getChild("FinishTime");
			MessageArgument successed = param.getChild("Successed");

			ApplyTaskStruct struct = new ApplyTaskStruct();
			struct.setCommandKey(commandKey.getValue());
			// A non-numeric FinishTime or Successed throws NumberFormatException; entries already
			// added stay in the list.
			struct.setFinishTime(Long.parseLong(finishTime.getValue()));
			struct.setSuccessed(Integer.parseInt(successed.getValue()));

			this.applyTaskList.add(struct);
		}
	}

}
