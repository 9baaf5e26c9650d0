/*
 * Builds a Download request: the shared transfer arguments with FileSize 0 and an empty
 * TargetFileName placed before DelaySeconds, then empty SuccessURL and FailureURL elements.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;

/**
 * Asks the device to download a file from the URL.
 */
public class Download extends FileTransferRequest {

    private static final long serialVersionUID = 1L;

    public Download() {
        super("Download");
    }

    /**
     * Second spelling that stores into the same username field as setUsername.
     */
    public void setUserName(String userName) {
        setUsername(userName);
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        writeArguments(bodyPart, argumentFactory, "FileSize", "0", "TargetFileName", "");
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("SuccessURL")).setValue("");
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("FailureURL")).setValue("");
    }
}
