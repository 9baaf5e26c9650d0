/*
 * Reads a device's GetParameterValues reply. parse creates it, configureParse turns the
 * ParameterList children into ParameterValueStructs in document order, and configureBody writes
 * nothing. readParameterList is static and package-visible, so other rpc classes can call it.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;
import com.ys.acs.tr069.struct.ParameterValueStruct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetParameterValuesResponse extends CwmpMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so the getter returns an empty list until configureParse replaces it.
     */
    private List<ParameterValueStruct> parameterValueStructs = new ArrayList<>();

    public GetParameterValuesResponse() {
        super("GetParameterValuesResponse");
    }

    public List<ParameterValueStruct> getParameterValueStructs() {
        return parameterValueStructs;
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {

    }

    @Override
    protected void configureParse(MessageBody messageBody) {
        parameterValueStructs = readParameterList(messageBody.getChild("ParameterList"));
    }

    /**
     * The ParameterValueStructs (Name, Value) of a ParameterList; a missing Value reads as "".
     */
    static List<ParameterValueStruct> readParameterList(MessageArgument parameterList) {
        List<ParameterValueStruct> list = new ArrayList<>();
        // parameterList is used without a null check, so the caller must pass an existing
        // ParameterList element.
        Iterator<MessageArgument> params = parameterList.childIterator();
        while (params.hasNext()) {
            MessageArgument param = params.next();
            // Each child is read as one struct whatever its tag; its Name child is dereferenced
            // directly, so every entry must have one.
            MessageArgument value = param.getChild("Value");
            list.add(new ParameterValueStruct(param.getChild("Name").getValue(), value == null ? "" : value.getValue()));
        }
        return list;
    }
}
