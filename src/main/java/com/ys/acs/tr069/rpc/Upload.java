package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

/**
 * Asks the device to upload a file to the URL; the CommandKey comes back in TransferComplete.
 */
public class Upload extends CwmpMessage {

    private static final long serialVersionUID = 1L;

    private String commandKey;
    private String fileType;
    private String url;
    private String username;
    private String password;
    private int delaySeconds;

    public Upload() {
        super("Upload");
    }

    public void setCommandKey(String commandKey) {
        this.commandKey = commandKey;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDelaySeconds(int delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("CommandKey")).setValue(commandKey);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("FileType")).setValue(fileType);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("URL")).setValue(url);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("Username")).setValue(username);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("Password")).setValue(password);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("DelaySeconds")).setValue(String.valueOf(delaySeconds));
    }

    @Override
    protected void configureParse(MessageBody messageBody) {

    }
}
