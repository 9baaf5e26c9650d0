/*
 * Builds the reply to a transfer completion by writing four body arguments in order: CommandKey,
 * Apply, Action and Type. The no-argument constructor defaults action and type to "unknown", and
 * the other constructors chain to it, so those defaults stay unless the four-argument form
 * overrides them. Parsing reads nothing.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

public class TransferCompleteResponse extends CwmpMessage {

    private static final long serialVersionUID = -5617584079717915222L;
    private String commandKey;
    private int apply;
    private String action;
    private String type;

    public TransferCompleteResponse() {
        super("TransferCompleteResponse");
        action = "unknown";
        type = "unknown";
    }

    public TransferCompleteResponse(String commandKey, int apply) {
        // this() runs first, so the defaults are in place before commandKey and apply are stored.
        this();
        this.commandKey = commandKey;
        this.apply = apply;
    }

    public TransferCompleteResponse(String commandKey, int apply, String action, String type) {
        this();
        this.commandKey = commandKey;
        this.apply = apply;
        this.action = action;
        this.type = type;
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("CommandKey")).setValue(commandKey);
        // apply goes out as its decimal text, so 1 becomes "1"; commandKey goes out as set, null
        // if no constructor or setter supplied it.
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("Apply")).setValue(String.valueOf(apply));
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("Action")).setValue(action);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("Type")).setValue(type);
    }

    @Override
    protected void configureParse(MessageBody messageBody) {

    }

    public String getCommandKey() {
        return commandKey;
    }

    public void setCommandKey(String commandKey) {
        this.commandKey = commandKey;
    }

    public int getApply() {
        return apply;
    }

    public void setApply(int apply) {
        this.apply = apply;
    }

}
