/*
 * Empty reply to MApply: the constructor sets only the message name, and neither body building nor
 * parsing writes or reads any arguments.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

public class MApplyResponse extends CwmpMessage {

    private static final long serialVersionUID = 7202338234676217921L;

    public MApplyResponse() {
        super("MApplyResponse");
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
		
	}

    @Override
    protected void configureParse(MessageBody messageBody) {
		
	}
}
