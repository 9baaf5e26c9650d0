/*
 * Builds a GetParameterValues request for one name: a ParameterNames array holding a single
 * string. Its only constructor takes that name, so parse cannot create this class from an
 * envelope.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

/**
 * Asks for the value of one parameter, or of every parameter below a path ending in '.'.
 */
public class GetParameterValues extends CwmpMessage {

    private static final long serialVersionUID = 1L;

    private final String parameterName;

    public GetParameterValues(String parameterName) {
        super("GetParameterValues");
        this.parameterName = parameterName;
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        MessageArgument names = bodyPart.addMessageArgument(argumentFactory.createMessageArgument("ParameterNames"));
        // The declared array size is 1, matching the single string child added next; the count and
        // the children have to agree.
        names.setAttribute("soap-enc:arrayType", "xsd:string[1]");
        names.addMessageArgument(argumentFactory.createMessageArgument("string")).setValue(parameterName);
    }

    @Override
    protected void configureParse(MessageBody messageBody) {

    }
}
