/*
 * Reads a device's TransferComplete report into four strings that callers get through the getters.
 * The message sends nothing, so configureBody is empty.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

/**
 * The device reports the end of a Download or Upload: the task's CommandKey, its FaultStruct
 * (FaultCode 0 on success) and the Md5sum of the file it transferred.
 */
public class TransferComplete extends CwmpMessage {

    private static final long serialVersionUID = 1L;

    private String commandKey;
    /**
     * Kept as the raw text from the message, not parsed to a number, so callers compare it as a
     * string.
     */
    private String faultCode;
    private String faultString;
    private String md5sum;

    public TransferComplete() {
        super("TransferComplete");
    }

    public String getCommandKey() {
        return commandKey;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public String getFaultString() {
        return faultString;
    }

    public String getMd5sum() {
        return md5sum;
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {

    }

    @Override
    protected void configureParse(MessageBody messageBody) {
        this.commandKey = messageBody.getChildValue("CommandKey");
        this.md5sum = messageBody.getChildValue("Md5sum");
        MessageArgument fault = messageBody.getChild("FaultStruct");
        // Without a FaultStruct, both fault fields keep their earlier values, which are null on a
        // fresh instance; CommandKey and Md5sum are read either way.
        if (fault != null) {
            this.faultCode = fault.getChildValue("FaultCode");
            this.faultString = fault.getChildValue("FaultString");
        }
    }
}
