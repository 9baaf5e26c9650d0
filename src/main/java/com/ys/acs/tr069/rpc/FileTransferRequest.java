/*
 * Holds the settings shared by file-transfer requests and writes them in a fixed order through
 * writeArguments. A subclass calls writeArguments from configureBody and places its own name/value
 * pairs before DelaySeconds. configureParse does nothing, so reading one from an envelope leaves
 * every field unset.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

/**
 * What Download and Upload share: the device transfers a file of FileType from or to the URL with
 * the credentials given; the CommandKey comes back in TransferComplete.
 */
public abstract class FileTransferRequest extends CwmpMessage {

    private static final long serialVersionUID = 1L;

    private String commandKey;
    private String fileType;
    private String url;
    private String username;
    private String password;
    /**
     * A primitive int, so an unset delay is written as 0.
     */
    private int delaySeconds;

    protected FileTransferRequest(String name) {
        super(name);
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

    /**
     * Writes CommandKey, FileType, URL, Username and Password, then the name and value pairs
     * given, then DelaySeconds.
     */
    protected void writeArguments(MessageBody bodyPart, ArgumentFactory argumentFactory, String... between) {
        // Null fields are not skipped: the element is still added, and MessageArgument.write
        // leaves it empty, e.g. <Password></Password>.
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("CommandKey")).setValue(commandKey);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("FileType")).setValue(fileType);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("URL")).setValue(url);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("Username")).setValue(username);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("Password")).setValue(password);
        // Pairs are read two at a time and an odd trailing name is dropped; Download's four
        // strings become FileSize=0 and TargetFileName="".
        for (int i = 0; i + 1 < between.length; i += 2) {
            bodyPart.addMessageArgument(argumentFactory.createMessageArgument(between[i])).setValue(between[i + 1]);
        }
        // Written last, after the pairs, whatever the subclass passes.
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("DelaySeconds")).setValue(String.valueOf(delaySeconds));
    }

    @Override
    protected void configureParse(MessageBody messageBody) {

    }
}
