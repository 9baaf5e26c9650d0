package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;
import com.ys.acs.tr069.struct.DeviceIdStruct;
import com.ys.acs.tr069.struct.EventStruct;
import com.ys.acs.tr069.struct.ParameterValueStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 终端向ACS发送Inform消息
 *
 */
public class Inform extends CwmpMessage {

    /**
     * for serializable
     */
    private static final long serialVersionUID = 1L;
    /**
     * bootstrap 事件代码 描述： The Inform is due to a bootstrap of the CPE.
     */
    public static final String EVENT_BOOT_STRAP = "0 BOOTSTRAP";
    /**
     * boot 事件代码 After a reboot or power-cycle.
     */
    public static final String EVENT_BOOT = "1 BOOT";
    /**
     * periodic 事件代码 The Inform is due to the periodic timer expiring. The timer is 
     * started (or restarted) when initiating a successful Inform method call, 
     * and rescheduled according to the values of the PeriodicInformInterval
     *  and PeriodicInformTime parameters.
     */
    public static final String EVENT_PERIODIC = "2 PERIODIC";
    /**
     * scheduled 事件代码 The Inform is due to the ScheduleInform RPC. 
     * The CPE MAY "piggyback" other scheduled RPCs within the same session. 
     * That is, the CPE SHOULD perform the scheduled RPCs, and generate 
     * any associated events prior to ending the session.
     */
    public static final String EVENT_SCHEDULED = "3 SCHEDULED";
    /**
     * value_change 事件代码 Indicates that at least one monitored parameter value
     * has changed value since the last Inform. 
     * The value of the parameter(s) SHOULD be available in the 
     * Inform parameter list.
     */
    public static final String EVENT_VALUE_CHANGE = "4 VALUE CHANGE";
    /**
     * kicked 事件代码 ACS asked the CPE to browse to a specific URL with 
     * a specific command and the user agreed and the CPE was able to browse 
     * to the URL and invoke the specific command.(A "Kick" param under the 
     * ManagementServer object.)
     */
    public static final String EVENT_KICKED = "5 KICKED";
    /**
     * connection request 事件代码 A Connection Request is made from the ACS to the CPE 
     * successfully completed.
     */
    public static final String EVENT_CONNECTION_REQUEST = "6 CONNECTION REQUEST";
    /**
     * transfer complete 事件代码 A TransferComplete or AutonomousTransferComplete RPC 
     * Response has recently been sent by the CPE. If this value is specified, 
     * the MethodList element in the Inform message MUST be populated with the 
     * RPC method names of the TransferComplete and/or 
     * AutonomousTransferComplete RPCs sent since the last Inform.
     */
    public static final String EVENT_TRANSFER_COMPLETE = "7 TRANSFER COMPLETE";
    /**
     * 根据头地址字段分析的属于哪个版本的对象树
     */
    private String root;
    /**
     * 设备序列号
     */
    private String serialNumber;
    /**
     * 连接请求地址 The URL of this CPE to which connection requests MAY be sent.
     */
    private String url;
    /**
     * MAC地址
     */
    private String mac;
    /**
     * 连接请求用户名 A username configured in the CPE to be used to authenticate ACS 
     * requests to the CPE.
     */
    private String conReqUser;
    /**
     * 连接请求密码 A password configured in the CPE to be used to authenticate ACS 
     * requests to the CPE.
     */
    private String conReqPass;
    /**
     * 认证码
     */
    private String authCode;
    /**
     * 软件版本
     */
    private String softwareVersion;
    /**
     * 硬件版本
     */
    private String hardwareVersion;
    /**
     * 型号
     */
    private String partNumber;
    /**
     * 管理服务器应用版本
     */
    private String appVersion;
    /**
     * 设备Id
     */
    private DeviceIdStruct deviceIdStruct;
    /**
     * 等待处理的事件列表
     */
    private List<EventStruct> eventStructs;
    /**
     * 以层级格式保存的参数值列表
     */
    private List<ParameterValueStruct> parameterValueStructs;
    /**
     * 保留的参数值表，用于复用
     */
    private Map<String, String> parameterValuePairs;
    /**
     * 终端发起的重试次数
     */
    private int retryCount;
    /**
     * 最大Envelope数 The Inform message may optionally contain this value, indicating the 
     * maximum number of SOAP Envelopes that this CPE can accept within a session. 
     * It is the responsibility of the ACS to ensure that the number of SOAP 
     * Envelopes sent in any HTTP post direction does not exceed this value.
     */
    private int maxEnvelopes = 1;
    /**
     * 终端当前时间
     */
    private String currentTime;
    /**
     * 终端已经开通时间(时间)
     */
    private String uptime;

    /**
     * 构造函数初始化相应的集合
     *
     */
    public Inform() {
        // Both lists start empty and configureParse only appends to them, so a parsed message with
        // no entries still yields empty lists.
        super("Inform");
        this.eventStructs = new ArrayList<>();
        this.parameterValueStructs = new ArrayList<>();
    }

    /**
     * The ACS only receives Inform and never sends it, so building a body always throws
     * UnsupportedOperationException.
     */
    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        // ACS不发送Inform消息
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void configureParse(MessageBody messageBody) {
        // The parameter list is parsed last. root and parameterValuePairs are set only there, so
        // the lazy getters below work only after this method has finished.
        configureDeviceId(messageBody);
        configureEvent(messageBody);
        // Unlike MAC and CommandKey, these children are read without a null check, so the message
        // must carry them. Non-integer text throws NumberFormatException.
        this.retryCount = Integer.parseInt(messageBody.getChild("RetryCount").getValue());
        this.maxEnvelopes = Integer.parseInt(messageBody.getChild("MaxEnvelopes").getValue());
        this.currentTime = messageBody.getChild("CurrentTime").getValue();
        configureParameterValueStruct(messageBody);
    }

    /**
     * 设置设备ID
     *
     * @param argument
     */
    private void configureDeviceId(MessageArgument argument) {
        MessageArgument deviceArg = argument.getChild("DeviceId");
        String manufacturer = deviceArg.getChild("Manufacturer").getValue();
        String oui = deviceArg.getChild("OUI").getValue();
        String productClass = deviceArg.getChild("ProductClass").getValue();
        this.serialNumber = deviceArg.getChild("SerialNumber").getValue();
        // MAC is optional. When it is absent, the field and the DeviceIdStruct both get an empty
        // string.
        this.mac = deviceArg.getChild("MAC") != null ? deviceArg.getChild("MAC").getValue() : "";
        this.deviceIdStruct = new DeviceIdStruct(manufacturer, oui, productClass, serialNumber, mac);
    }

    /**
     * 设置事件列表
     *
     * @param argument
     */
    private void configureEvent(MessageArgument argument) {
        // Each child of Event becomes one EventStruct, in document order. Duplicate event codes
        // are kept.
        MessageArgument eventArg = argument.getChild("Event");
        Iterator<MessageArgument> events = eventArg.childIterator();
        while (events.hasNext()) {
            MessageArgument event = events.next();
            String eventCode = event.getChild("EventCode").getValue();
            // CommandKey is optional and falls back to an empty string.
            String commandKey = event.getChild("CommandKey") != null ? event.getChild("CommandKey").getValue() : "";
            EventStruct eventStruct = new EventStruct(eventCode, commandKey);
            this.eventStructs.add(eventStruct);
        }
    }

    /**
     * 设置参数值列表(同时初始化出其他执行过程中经常用到的参数项的值)
     *
     * @param arg
     */
    private void configureParameterValueStruct(MessageArgument arg) {
        MessageArgument argument = arg.getChild("ParameterList");
        Iterator<MessageArgument> params = argument.childIterator();
        while (params.hasNext()) {
            MessageArgument param = params.next();
            MessageArgument name = param.getChild("Name");
            MessageArgument value = param.getChild("Value");
            // A parameter with no Value element is stored with an empty string as its value.
            ParameterValueStruct struct = new ParameterValueStruct(name.getValue(), value == null ? "" : value.getValue());
            this.parameterValueStructs.add(struct);
            // Only the first name that starts with "Device." or "InternetGatewayDevice." sets
            // root, and later names never change it. If no name matches, root stays null and every
            // root-based lookup returns null.
            if (this.root == null) {
                configureRootName(name.getValue());
            }
        }
        // The map is built once, after the list is complete. For duplicate names the list keeps
        // every entry, while the map keeps the last value.
        covertParameterStructToPairs();
    }

    /*
     *此处添加一些过程中用到了参数初始化过程，用来减少重复解析的次数 
     */
    public List<EventStruct> getEventStructs() {
        return eventStructs;
    }

    public List<ParameterValueStruct> getParameterValueStructs() {
        return parameterValueStructs;
    }

    public DeviceIdStruct getDeviceIdStruct() {
        return deviceIdStruct;
    }

    public String getRoot() {
        return root;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getMAC() {
        return mac;
    }

    public int getMaxEnvelopes() {
        return maxEnvelopes;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /*
     * 判断是否存在某个事件
     */
    public boolean isEvent(String event) {
        // This is an exact, case-sensitive match on the full code, e.g. "4 VALUE CHANGE", so pass
        // the EVENT_ constants.
        for (EventStruct e : eventStructs) {
            if (e.getEventCode().equals(event)) {
                return true;
            }
        }
        return false;
    }

    /*
     * 获取连接请求地址 参数1：root + .ManagementServer .ConnectionRequestURL
     * 参数2：root + .ManagementServer .UDPConnectionRequestAddress
     */
    public String getUrl() {
        // The result is cached only when it is non-null. If neither parameter is present, the
        // lookup repeats on every call.
        if (this.url == null) {
            String tmpUrl = this.parameterValuePairs.get(getRoot() + ".ManagementServer.ConnectionRequestURL");
            if (tmpUrl != null) {
                this.url = tmpUrl;
            } else {
                tmpUrl = this.parameterValuePairs.get(getRoot() + ".ManagementServer.UDPConnectionRequestAddress");
                if (tmpUrl != null) {
                    //默认为80端口
                    tmpUrl = tmpUrl.indexOf(':') == -1 ? "udp://" + tmpUrl + ":80" : "udp://" + tmpUrl;
                    this.url = tmpUrl;
                }
            }
        }
        return url;
    }

    /*
     * 获取连接请求用户名
     */
    public String getConReqUser() {
        // This getter and the ones after it follow the same pattern. They read root plus a fixed
        // path from the map on first use, and a null result is fetched again on each call.
        if (conReqUser == null) {
            this.conReqUser = getParameter(getRoot() + ".ManagementServer.ConnectionRequestUsername");
        }
        return conReqUser;
    }

    /*
     * 获取连接请求密码
     */
    public String getConReqPass() {
        if (conReqPass == null) {
            this.conReqPass = getParameter(getRoot() + ".ManagementServer.ConnectionRequestPassword");
        }
        return conReqPass;
    }

    /*
     * 获取连接认证码
     */
    public String getAuthCode() {
        if (authCode == null) {
            this.authCode = getParameter(getRoot() + ".ManagementServer.AuthCode");
        }
        return authCode;
    }

    /**
     * 获取软件版本
     */
    public String getSoftwareVersion() {
        if (softwareVersion == null) {
            softwareVersion = getParameter(getRoot() + ".DeviceInfo.SoftwareVersion");
        }
        return softwareVersion;
    }

    /**
     * 获取硬件版本
     *
     * @return
     */
    public String getHardwareVersion() {
        if (hardwareVersion == null) {
            hardwareVersion = getParameter(getRoot() + ".DeviceInfo.HardwareVersion");
        }
        return hardwareVersion;
    }

    /**
     * deviceinfo.partnumber
     *
     * @return
     */
    public String getPartNumber() {
        if (partNumber == null) {
            partNumber = getParameter(getRoot() + ".DeviceInfo.PartNumber");
        }
        return partNumber;
    }

    /*
     *获取管理服务器应用版本
     */
    public String getAppVersion() {
        if (appVersion == null) {
            appVersion = getParameter(getRoot() + ".ManagementServer.Version");
        }
        return appVersion;
    }

    /**
     * 获取终端开机时间
     *
     * @return
     */
    public String getUptime() {
        if (uptime == null) {
            uptime = getParameter(getRoot() + ".DeviceInfo.Uptime");
        }
        return uptime;
    }

    /**
     * 获取参数值，不能用作参数对象的获取
     *
     * @param target
     * @return
     */
    public String getParameter(String target) {
        // The key must be the full parameter path, e.g. "Device.DeviceInfo.Uptime". The map is
        // null until configureParse has run, so calling this earlier throws NullPointerException.
        return this.parameterValuePairs.get(target);
    }

    /**
     * 根据返回的第一个名称初始化出其对象树
     *
     * @param key
     */
    private void configureRootName(String key) {
        // The prefix includes the dot, so a name such as "DeviceX.Foo" does not match and root
        // stays unset.
        if (key.startsWith("Device.")) {
            this.root = "Device";
        } else if (key.startsWith("InternetGatewayDevice.")) {
            this.root = "InternetGatewayDevice";
        }
    }

    /**
     * 比如：key = Device.ManagementServer. ConnectionRequestURL; value = xxxx
     */
    private void covertParameterStructToPairs() {
        // Each key is a full parameter name, e.g. "Device.ManagementServer.ConnectionRequestURL",
        // mapped to its value.
        parameterValuePairs = new HashMap<>();
        for (ParameterValueStruct pvs : parameterValueStructs) {
            parameterValuePairs.put(pvs.getName(), pvs.getValue());
        }
    }
}
