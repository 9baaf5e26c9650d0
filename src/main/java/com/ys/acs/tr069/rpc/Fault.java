package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

/**
 * A CPE's SOAP Fault. The code and string are the CWMP ones from detail/Fault where present, else
 * the SOAP faultcode and faultstring; the detail fault is the SOAP faultstring.
 */
public class Fault extends CwmpMessage {

    private static final long serialVersionUID = 1L;

    private String faultCode;
    private String faultString;
    private String detailFault;

    public Fault() {
        super("Fault");
    }

    public String getFaultCode() {
        return faultCode;
    }

    public String getFaultString() {
        return faultString;
    }

    public String getDetailFault() {
        return detailFault;
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {

    }

    @Override
    protected void configureParse(MessageBody messageBody) {
        this.faultCode = messageBody.getChildValue("faultcode");
        this.faultString = messageBody.getChildValue("faultstring");
        this.detailFault = faultString;
        MessageArgument detail = messageBody.getChild("detail");
        MessageArgument cwmpFault = detail == null ? null : detail.getChild("Fault");
        if (cwmpFault != null) {
            this.faultCode = cwmpFault.getChildValue("FaultCode");
            this.faultString = cwmpFault.getChildValue("FaultString");
        }
    }
}
