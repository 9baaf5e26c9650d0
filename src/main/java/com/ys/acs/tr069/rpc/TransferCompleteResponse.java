package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

public class TransferCompleteResponse extends CwmpMessage {

    private static final long serialVersionUID = -5617584079717915222L;
    private static String commandKey;
    private static int apply;
    private static String action;
    private static String type;

    /**
     * action and type default to "unknown" here. The two-argument constructor relies on this() to
     * set them.
     */
    public TransferCompleteResponse() {
        super("TransferCompleteResponse");
        action = "unknown";
        type = "unknown";
    }

    public TransferCompleteResponse(String commandKey, int apply) {
        this();
        TransferCompleteResponse.commandKey = commandKey;
        TransferCompleteResponse.apply = apply;
    }

    public TransferCompleteResponse(String commandKey, int apply, String action, String type) {
        // this() runs first, so the action and type given here replace the "unknown" defaults.
        this();
        TransferCompleteResponse.commandKey = commandKey;
        TransferCompleteResponse.apply = apply;
        TransferCompleteResponse.action = action;
        TransferCompleteResponse.type = type;
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        // The body is written in the order CommandKey, Apply, Action, Type. apply is sent as
        // decimal text, e.g. 1 becomes "1".
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("CommandKey")).setValue(commandKey);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("Apply")).setValue(String.valueOf(apply));
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("Action")).setValue(action);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("Type")).setValue(type);
    }

    @Override
    protected void configureParse(MessageBody messageBody) {

    }

    public static String getCommandKey() {
        return commandKey;
    }

    public static void setCommandKey(String commandKey) {
        TransferCompleteResponse.commandKey = commandKey;
    }

    public static int getApply() {
        return apply;
    }

    public static void setApply(int apply) {
        TransferCompleteResponse.apply = apply;
    }

}
