/*
 * Assembles a SetParameterValues request. Callers queue name/value pairs with
 * addParameterValueStruct, then configureBody writes them as a ParameterList array followed by a
 * ParameterKey. The message parses nothing from an incoming body.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;
import com.ys.acs.tr069.struct.ParameterValueStruct;

import java.util.ArrayList;
import java.util.List;

public class SetParameterValues extends CwmpMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Kept in insertion order, which is the order of the structs in the request body.
     */
    private final List<ParameterValueStruct> parameterValueStructs = new ArrayList<>();

    public SetParameterValues() {
        super("SetParameterValues");
    }

    public void addParameterValueStruct(ParameterValueStruct struct) {
        parameterValueStructs.add(struct);
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        MessageArgument list = bodyPart.addMessageArgument(argumentFactory.createMessageArgument("ParameterList"));
        // The declared array size is the list size at build time, e.g. three queued pairs give
        // cwmp:ParameterValueStruct[3].
        list.setAttribute("soap-enc:arrayType", "cwmp:ParameterValueStruct[" + parameterValueStructs.size() + "]");
        for (ParameterValueStruct pvs : parameterValueStructs) {
            MessageArgument struct = list.addMessageArgument(argumentFactory.createMessageArgument("ParameterValueStruct"));
            struct.addMessageArgument(argumentFactory.createMessageArgument("Name")).setValue(pvs.getName());
            MessageArgument value = struct.addMessageArgument(argumentFactory.createMessageArgument("Value"));
            // Every value is typed xsd:string, whatever the parameter's own type.
            value.setAttribute("xsi:type", "xsd:string");
            value.setValue(pvs.getValue());
        }
        // ParameterKey is added after the list and is always sent with an empty value.
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("ParameterKey")).setValue("");
    }

    @Override
    protected void configureParse(MessageBody messageBody) {

    }
}
