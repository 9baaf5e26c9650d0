/*
 * Base for CPE answers whose only payload is a Status integer. Subclasses pass the RPC name,
 * configureParse reads Status, and this class builds no body.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

/**
 * A CPE's answer that carries a Status; a missing Status reads as -1.
 */
public abstract class StatusResponse extends CwmpMessage {

    private static final long serialVersionUID = 1L;

    private int status = -1;

    protected StatusResponse(String name) {
        super(name);
    }

    public int getStatus() {
        return status;
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {

    }

    @Override
    protected void configureParse(MessageBody messageBody) {
        MessageArgument status = messageBody.getChild("Status");
        if (status != null) {
            // The text is trimmed first, so surrounding whitespace is accepted; non-numeric text
            // makes Integer.parseInt throw NumberFormatException out of the parse.
            this.status = Integer.parseInt(status.getValue().trim());
        }
    }
}
