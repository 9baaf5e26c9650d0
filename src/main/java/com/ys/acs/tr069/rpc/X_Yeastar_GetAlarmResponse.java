/*
 * Turns the device's alarm reply into a list of AlarmMessageStruct. configureParse walks every
 * child of AlarmList, takes each child's EventId, and converts its ParameterList through
 * GetParameterValuesResponse.readParameterList. Callers read the result through getAlarmMessage.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.dao.domain.AlarmMessageStruct;
import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The device's alarms: AlarmList holds one AlarmMessageStruct (EventId, ParameterList) an alarm.
 */
public class X_Yeastar_GetAlarmResponse extends CwmpMessage {

    private static final long serialVersionUID = 1L;

    private final List<AlarmMessageStruct> alarmMessage = new ArrayList<>();

    public X_Yeastar_GetAlarmResponse() {
        super("X_Yeastar_GetAlarmResponse");
    }

    public List<AlarmMessageStruct> getAlarmMessage() {
        // Returns the field itself, not a copy, so changes made by the caller show up in this
        // object.
        return alarmMessage;
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {

    }

    @Override
    protected void configureParse(MessageBody messageBody) {
        // Every child of AlarmList is taken as one alarm, in document order; the list is never
        // cleared, so parsing twice appends a second set.
        Iterator<MessageArgument> alarms = messageBody.getChild("AlarmList").childIterator();
        while (alarms.hasNext()) {
            MessageArgument alarm = alarms.next();
            AlarmMessageStruct struct = new AlarmMessageStruct();
            struct.setEventId(alarm.getChild("EventId").getValue());
            struct.setParams(GetParameterValuesResponse.readParameterList(alarm.getChild("ParameterList")));
            alarmMessage.add(struct);
        }
    }
}
