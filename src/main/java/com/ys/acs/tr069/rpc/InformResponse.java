/*
 * Builds the ACS's reply to a device's Inform: the body carries a single MaxEnvelopes argument,
 * and nothing is read from an incoming body.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.Application;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

/**
 * The ACS's answer to an Inform.
 */
public class InformResponse extends CwmpMessage {

    private static final long serialVersionUID = 1L;

    public InformResponse() {
        super("InformResponse");
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        // The application constant is written as its decimal text, since argument values are
        // strings.
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("MaxEnvelopes"))
                .setValue(String.valueOf(Application.MAX_ENVELOPES));
    }

    @Override
    protected void configureParse(MessageBody messageBody) {

    }
}
