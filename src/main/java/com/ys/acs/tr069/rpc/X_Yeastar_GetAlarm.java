/*
 * Carries the request for the device's alarm list. Both hooks are empty, so the message goes out
 * with only its name and reads nothing from a reply body; the answer comes back as
 * X_Yeastar_GetAlarmResponse.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

/**
 * Asks the device for its pending alarms; it has no arguments.
 */
public class X_Yeastar_GetAlarm extends CwmpMessage {

    private static final long serialVersionUID = 1L;

    public X_Yeastar_GetAlarm() {
        super("X_Yeastar_GetAlarm");
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {

    }

    @Override
    protected void configureParse(MessageBody messageBody) {

    }
}
