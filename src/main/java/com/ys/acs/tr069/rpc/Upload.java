package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;

/**
 * Asks the device to upload a file to the URL.
 */
public class Upload extends FileTransferRequest {

    private static final long serialVersionUID = 1L;

    public Upload() {
        super("Upload");
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        writeArguments(bodyPart, argumentFactory);
    }
}
