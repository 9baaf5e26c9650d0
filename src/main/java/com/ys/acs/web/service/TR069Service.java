/*
 * Runs one TR-069 session for a single device as its own thread. The thread is built from the
 * Inform that opened the session, and run drives a fixed sequence: it looks up the device record,
 * reacts to the Inform's events (tunnels and alarms), syncs the periodic inform interval, reads
 * GPS, saves the device status, and handles file-transfer tasks. Each RPC to the device goes
 * through two capacity-one queues. invoke puts the request on reqQueue, the session side takes it
 * with receiveRequest and hands the device's answer back through sendResponse, and invoke then
 * reads that answer from respQueue. run always finishes by queueing a TR069ServiceEnding marker.
 */
package com.ys.acs.web.service;

import com.alibaba.fastjson.JSON;
import com.ys.acs.Application;
import com.ys.acs.dao.domain.AlarmMessageStruct;
import com.ys.acs.dao.domain.CpeVersion;
import com.ys.acs.dao.domain.DeviceGpsInfo;
import com.ys.acs.dao.domain.DeviceInfo;
import com.ys.acs.dao.domain.TransFileTask;
import com.ys.acs.exception.FinderException;
import com.ys.acs.redis.MyJedisPool;
import com.ys.acs.redis.bean.AlarmMessage;
import com.ys.acs.tr069.Message;
import com.ys.acs.tr069.rpc.Download;
import com.ys.acs.tr069.rpc.DownloadResponse;
import com.ys.acs.tr069.rpc.Fault;
import com.ys.acs.tr069.rpc.GetParameterValues;
import com.ys.acs.tr069.rpc.GetParameterValuesResponse;
import com.ys.acs.tr069.rpc.Inform;
import com.ys.acs.tr069.rpc.SetParameterValues;
import com.ys.acs.tr069.rpc.SetParameterValuesResponse;
import com.ys.acs.tr069.rpc.TR069ServiceEnding;
import com.ys.acs.tr069.rpc.Upload;
import com.ys.acs.tr069.rpc.UploadResponse;
import com.ys.acs.tr069.rpc.X_Yeastar_GetAlarm;
import com.ys.acs.tr069.rpc.X_Yeastar_GetAlarmResponse;
import com.ys.acs.tr069.struct.EventStruct;
import com.ys.acs.tr069.struct.ParameterValueStruct;
import com.ys.acs.web.ResponseMessage;
import com.ys.config.Configuration;
import com.ys.util.MyStringUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

public class TR069Service extends Thread {
    private static final Logger LOG = LoggerFactory.getLogger(TR069Service.class);
    /**
     * Serial number from the Inform, used as the key for every device, tunnel and transfer lookup;
     * it is only set once run starts, so it is null before that.
     */
    private String deviceKey;
    private Inform lastInform;

    /**
     * Stays null when the Inform carries no app version, and in that case handleTransferEvents
     * does nothing.
     */
    private CpeVersion version;
    private DeviceInfo host;
    private List<EventStruct> events;

    /**
     * Both queues hold one message, so the session runs in lockstep: one outgoing RPC and one
     * reply at a time.
     */
    private BlockingQueue<Message> reqQueue;
    private BlockingQueue<Message> respQueue;

    public TR069Service(Inform inform) {
        this.lastInform = inform;
        // Capacity 1 means a second offer waits (up to its timeout) until receiveRequest has
        // drained the previous request.
        reqQueue = new LinkedBlockingQueue<>(1);
        respQueue = new LinkedBlockingQueue<>(1);
    }

    /**
     * use deviceKey identifier of device
     */
    @Override
    public void run() {
        // deviceKey, events and version are taken from the Inform here rather than in the
        // constructor, so they are read on this thread just before use.
        deviceKey = lastInform.getSerialNumber();
        events = lastInform.getEventStructs();

        if (lastInform.getAppVersion() != null) {
            version = new CpeVersion(lastInform.getAppVersion());
        }

        LOG.info("## {} tr069 service task starting ##", deviceKey);
        try {
            // A FinderException leaves host null, so a failed lookup is handled the same way as an
            // unknown device below.
            host = DeviceService.findDevice(deviceKey);
        } catch (FinderException e) {
            LOG.warn("{} db query error", deviceKey);
        }
        // With no device record nothing else is done, but the ending marker is still queued so the
        // session side waiting in receiveRequest is released.
        if (host == null) {
            LOG.warn("{} device does not belong to anyone", deviceKey);
            tr069Ending();
            return;
        }

        // The order matters: handleHostEvents must run before updateHostStatusInfo, because
        // checkDeviceOuterIP compares the new URL with host.getUrl() before that method overwrites
        // it.
        try {
            handleHostEvents();

            checkParameters();

            getGpsInfo();

            updateHostStatusInfo();

            handleTransferEvents();
        } finally {
            tr069Ending();
        }
    }

    /* Handle host events */
    protected void handleHostEvents() {
        // Sets the device active and then branches on the Inform events; BOOTSTRAP and BOOT each
        // return early, so only other events reach the alarm, tunnel-state and protocol-change
        // handling below.
        LOG.info("-- {} Handling event: {} --", deviceKey, events.toString());
        host.setState("active");
        // On BOOTSTRAP any tunnel recorded for the serial number is torn down, both the server
        // proxy config and the stored record.
        if (lastInform.isEvent("0 BOOTSTRAP")) {
            AbstractTunnel tunnel = TunnelService.getTunnelBySn(deviceKey);
            if (tunnel != null) {
                cleanupTunnel(tunnel);
            }
            return;
        } else if (lastInform.isEvent("1 BOOT")) {
            checkTunnelState(1);
            // 初始化 triggerEvent 为 0
            host.setTriggerEvent(0);
            return;
        }
        if (lastInform.isEvent("2 PERIODIC") || lastInform.isEvent("1 BOOT")) {
            String alarmCountStr = lastInform.getParameter("Device.Yeastar.Alarm.AlarmCounts");
            // The alarms are only fetched when the Inform reports a positive count; a missing
            // count skips the fetch, and a non-numeric one throws out of run.
            if (alarmCountStr != null && Integer.parseInt(alarmCountStr) > 0) {
                LOG.debug("alarmCount : {}", Integer.parseInt(alarmCountStr));
                // Anything other than an X_Yeastar_GetAlarmResponse, including null on timeout, is
                // dropped without queueing.
                Message m_gpvr = invoke(new X_Yeastar_GetAlarm(), Application.WAIT_TIMEOUT);
                if (m_gpvr instanceof X_Yeastar_GetAlarmResponse) {
                    X_Yeastar_GetAlarmResponse resp = (X_Yeastar_GetAlarmResponse) m_gpvr;
                    List<AlarmMessageStruct> alarmMessageStructs = resp.getAlarmMessage();
                    System.out.println("alamMessgeStructs is:" + alarmMessageStructs.toString());
                    //入队列
                    String[] alarmJsonArray = alarmMsgs2JsonStrArray(lastInform.getSerialNumber(), alarmMessageStructs);
                    // Each alarm becomes one JSON string in the Redis list, stamped with this
                    // device's serial number.
                    pushAlarmJson2Queue(alarmJsonArray);
                }
            }
        }

        // Periodic and connection-request informs are where the server reconciles the tunnel with
        // its database state and clears the trigger flag that checkTunnelState read.
        if (lastInform.isEvent("2 PERIODIC") || lastInform.isEvent("6 CONNECTION REQUEST")) {
            // check if there is tunnel need to be established/closed
            checkTunnelState(0);
            // 重置 triggerEvent
            host.setTriggerEvent(0);
        } else if (lastInform.isEvent("4 VALUE CHANGE")) {
            String remainTime = lastInform.getParameter("Device.Yeastar.Tunnel.RemainTime");
            String opening = lastInform.getParameter("Device.Yeastar.Tunnel.Opening");
            String enableCWMP = lastInform.getParameter("Device.ManagementServer.EnableCWMP");
            String webProtocol = lastInform.getParameter("Device.Yeastar.Tunnel.WebProtocol");
            AbstractTunnel tunnel = TunnelService.getTunnelBySn(deviceKey);
            // If any one of remaining time, opening or CWMP enable is "0", the tunnel is treated
            // as finished and removed; missing parameters (null) never match.
            if ("0".equals(remainTime) || "0".equals(opening) || "0".equals(enableCWMP)) {
                LOG.debug("{} remainTime: {}, opening: {}, enablecwmp: {}, webprotocol: {}", deviceKey, remainTime, opening, enableCWMP, webProtocol);
                if (tunnel != null) {
                    cleanupTunnel(tunnel);
                }
            }
            // Disabling CWMP marks the device disabled unless it is already in the abandon state,
            // which is kept as it is.
            if ("0".equals(enableCWMP) && !"abandon".equals(host.getState())) {
                LOG.info("{} disable client!", deviceKey);
                host.setState("disable");
            }
            // 切换代理时更新NGINX配置
            if (webProtocol != null) {
                // Only a reported WebProtocol triggers a proxy change; changeNginxConfig then
                // ignores values other than http or https.
                changeNginxConfig(webProtocol);
            }

            checkDeviceOuterIP();
        }

        String protocolChange = lastInform.getParameter("Device.Yeastar.Tunnel.ProtocolChanging");
        LOG.info("=======protocolChage {}=======", protocolChange);
        AbstractTunnel tunnel = TunnelService.getTunnelBySn(deviceKey);
        // On a protocol change the old mapped ports are cleared before the new protocol is read,
        // so the clear works from the old settings and buildMappingPort from the new ones; update
        // then saves the result.
        if (protocolChange != null && protocolChange.equals("1") && tunnel != null) {
            // 清除掉老协议记录的端口号
            tunnel.clearMappingPort();
            // 获取新协议
            getTunnelProtocol(tunnel);
            // 创建新协议记录的端口号
            tunnel.buildMappingPort();
            tunnel.update();
        }
    }

    /**
     * Transfers are only attempted when the device's version advertises the UPLOAD feature;
     * downloads are handled first, then uploads.
     */
    protected void handleTransferEvents() {
        if (version != null && version.isHaveProperty(CpeVersion.Feature.UPLOAD)) {
            handleDownloadEvents();
            handleUploadEvents();
        }
    }

    /**
     * Sends one Download RPC for each task of this device still in wait_start; a FinderException
     * or a null list means there is nothing to send.
     */
    protected void handleDownloadEvents() {
        List<TransFileTask> list = null;
        try {
            list = TransferService.getDownloadTaskList(deviceKey, "wait_start");
        } catch (FinderException e) {
            LOG.info("{} no download events", deviceKey);
            return;
        }

        if (null == list) {
            return;
        }

        for (TransFileTask tft : list) {
            sendDownloadRpc(tft);
        }
    }

    /**
     * Gives the task fresh 16-character credentials and a finish time in epoch seconds, sends
     * Download, and records the task as start_trans or failed depending on the reply.
     */
    protected void sendDownloadRpc(TransFileTask tft) {

        // generate timestamp and user&password
        long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
        String user = MyStringUtil.generateRandomString(16);
        String pass = MyStringUtil.generateRandomString(16);

        tft.setUser(user);
        tft.setPass(pass);
        tft.setFinish_time(currentTime);

        // send download RPC to CPE
        Download dl = new Download();
        dl.setDelaySeconds(0);
        dl.setFileType(TransferService.getRpcFileType(tft.getTask()));
        dl.setUrl(TransferService.getDownloadUrl(tft.getSn()));
        // The task id is used as the CommandKey, which ties this RPC to its task row.
        dl.setCommandKey(tft.getTask_id().toString());
        dl.setUserName(tft.getUser());
        dl.setPassword(tft.getPass());

        Message m_tr = invoke(dl, Application.WAIT_TIMEOUT);

        // status is the device's value when it answers with DownloadResponse; -1 marks a Fault and
        // -2 marks any other reply or a timeout (null).
        int status;
        if (m_tr instanceof DownloadResponse) {
            DownloadResponse dlResponse = (DownloadResponse) m_tr;
            status = dlResponse.getStatus();
        } else if (m_tr instanceof Fault) {
            status = -1;
            Fault f = (Fault) m_tr;
            LOG.error("{} Download reponse fault, code: {} {}, detail: {}", deviceKey, f.getFaultCode(), f.getFaultString(), f.getDetailFault());
        } else {
            status = -2;
            LOG.error("{} Download response is not expect.", deviceKey);
        }

        LOG.info("Download response status {}", status);

        // Only status 1 moves the task to start_trans; in TR-069 this value means the transfer
        // will finish later. Every other value, including 0 and the local -1 and -2 markers, marks
        // the task failed.
        if (status == 1) {	// success
            tft.setStage("start_trans");
            // The generated credentials are only saved in the database on success; on failure they
            // stay on the in-memory task only.
            TransferService.updateTransFileTaskPass(tft.getTask_id(), tft.getUser(), tft.getPass());
            TransferService.updateTransFileTaskStage(tft);
        } else {
            tft.setStage("failed");
            // only for rpc communication failed
            tft.setReason("Rpc Communication Failed");
            TransferService.updateTransFileTaskStage(tft);
        }
    }

    /**
     * Pending upload tasks take priority: if any are grouped as waiting, they are sent and the
     * method returns. Otherwise a new configuration upload may be deployed depending on the event.
     */
    protected void handleUploadEvents() {
        List<TransFileTask> list = null;
        try {
            list = TransferService.getUploadTaskGroupList(deviceKey, "wait_start", "task");
        } catch (FinderException e) {
            LOG.info("FinderException {} no waiting_start upload events", deviceKey);
            return;
        }

        if (null != list && !list.isEmpty()) {
            for (TransFileTask tft : list) {
                sendUploadRpc(tft);
            }
            return;
        } else {
            LOG.info("no waiting upload task");
        }

        // A boot or bootstrap always deploys a fresh configuration upload when no upload is
        // already waiting.
        if (lastInform.isEvent("0 BOOTSTRAP") || lastInform.isEvent("1 BOOT")) {
            LOG.info("deploy upload task for device booting");
            deployPeriodUploadEvents();
        } else if (lastInform.isEvent("2 PERIODIC")) {
            // If this lookup throws, list still holds the earlier null-or-empty result, so the
            // check below treats it as no upload in progress.
            try {
                list = TransferService.getUploadTaskList(deviceKey, "start_trans");
            } catch (FinderException e) {
                LOG.info("FinderException {} no start_trans upload events", deviceKey);
            }

            // On a periodic inform a new configuration upload is only deployed when none is
            // already transferring and TransferService says one is needed.
            if ((null == list || list.isEmpty()) && TransferService.isNeedUploadConfig(deviceKey)) {
                LOG.info("deploy upload task for period");
                deployPeriodUploadEvents();
            }
        }
    }

    /**
     * Creates a configuration-upload task row and sends it immediately; a negative task id is the
     * insert-failure signal, and then nothing is sent.
     */
    protected void deployPeriodUploadEvents() {
        TransFileTask tft = TransferService.deployUploadConfigTask(deviceKey);
        if (tft.getTask_id().intValue() < 0) {
            LOG.error("~~ insert upload task failed");
            return;
        }

        sendUploadRpc(tft);
    }

    /**
     * Mirrors sendDownloadRpc for Upload, always requesting the vendor configuration file; in
     * addition it marks the task terminable only when the RPC failed.
     */
    protected void sendUploadRpc(TransFileTask tft) {
        // send upload RPC to CPE
        Upload ul = new Upload();

        tft.setUser(MyStringUtil.generateRandomString(16));
        tft.setPass(MyStringUtil.generateRandomString(16));

        ul.setDelaySeconds(0);
        ul.setFileType("1 Vendor Configuration File");
        ul.setUrl(TransferService.getUploadUrl(tft.getSn()));
        ul.setCommandKey(tft.getTask_id().toString());
        ul.setUsername(tft.getUser());
        ul.setPassword(tft.getPass());

        Message m_tr = invoke(ul, Application.WAIT_TIMEOUT);

        int status;
        if (m_tr instanceof UploadResponse) {
            UploadResponse ulResponse = (UploadResponse) m_tr;
            status = ulResponse.getStatus();
        } else if (m_tr instanceof Fault) {
            status = -1;
            Fault f = (Fault) m_tr;
            LOG.error("{} Upload reponse fault, code: {} {}, detail: {}", deviceKey, f.getFaultCode(), f.getFaultString(), f.getDetailFault());
        } else {
            status = -2;
            LOG.error("{} Upload response is not expect.", deviceKey);
        }

        LOG.info("Upload response status {}", status);

        // As for downloads, only status 1 counts as started; the -1 and -2 markers mean a Fault or
        // no usable reply.
        if (status == 1) {	// success
            tft.setStage("start_trans");
            // A started upload is marked non-terminable; a failed one is left terminable.
            tft.setTerminable("no");
            TransferService.updateTransFileTaskPass(tft.getTask_id(), tft.getUser(), tft.getPass());
            TransferService.updateTransFileTaskStage(tft);
        } else {
            tft.setStage("failed");
            tft.setTerminable("yes");
            // only for rpc communication failed
            tft.setReason("Rpc Communication Failed");
            TransferService.updateTransFileTaskStage(tft);
        }
    }

    /**
     * LPUSH adds all the alarm strings to the head of the Redis list "alarm" in one call; the
     * pooled connection is returned in finally even if the push throws.
     */
    private boolean pushAlarmJson2Queue(String[] alarmJsonArray) {
        Jedis jedis = MyJedisPool.getJedisObject();
        try {
            return jedis.lpush("alarm", alarmJsonArray) > 0;
        } finally {
            MyJedisPool.recycleJedisOjbect(jedis);
        }
    }

    /**
     * RPOP takes from the tail, so used with LPUSH it returns the oldest entry first; it gives
     * null when the list is empty or missing.
     */
    private String popJsonFromQueue(String name) {
        Jedis jedis = MyJedisPool.getJedisObject();
        try {
            return jedis.rpop(name);
        } finally {
            MyJedisPool.recycleJedisOjbect(jedis);
        }
    }

    /**
     * Builds one JSON string per alarm struct, each holding the serial number, event id, params as
     * JSON and a send time in epoch seconds.
     */
    private static String[] alarmMsgs2JsonStrArray(String sn, List<AlarmMessageStruct> alarmMessageStructs) {
        List<String> alarmMsgList = new ArrayList<>();
        for (AlarmMessageStruct ams : alarmMessageStructs) {
            AlarmMessage tempMsg = new AlarmMessage(sn, ams.getEventId(), MyStringUtil.params2JsonStr(ams.getParams()), Long.toString(System.currentTimeMillis() / 1000));
            LOG.debug("push tempMsg to alarm queue : " + tempMsg.toString());
            alarmMsgList.add(JSON.toJSONString(tempMsg));
        }
        // The array is sized to the list, so toArray fills it in place and keeps the alarm order.
        String[] alarmJsonArray = new String[alarmMsgList.size()];
        return alarmMsgList.toArray(alarmJsonArray);
    }

    /**
     * Checks the tunnel recorded for the device and establishes, refreshes
     * or closes it according to its state.
     *
     * @param boot For the type of inform that triggers the tunnel check
     * 0-> periodic, 1-> boot
     */
    protected void checkTunnelState(final int boot) {
        // Handles a port in the close-wait state first. If the device's tunnel is still running it
        // is told to stop by setting the remaining time to 0; otherwise the server port is
        // released.
        LOG.debug("{} server check, whether to re-establish tunnel", deviceKey);
        if (TunnelService.portIsWait(deviceKey)) {
            LOG.info("{} tunnel is close_wait", deviceKey);
            if (deviceTunnelIsRunning()) {
                setTunnelRemainTime(0L);
            } else {
                TunnelService.setPortUnused(deviceKey);
            }
        }
        AbstractTunnel tunnel = TunnelService.getTunnelBySn(deviceKey);

        if (tunnel == null) {
            // Trigger event 2 with no tunnel record means an expired tunnel still needs cleaning.
            // The device's remaining time is zeroed and the server proxy config is removed.
            if (host.getTriggerEvent() == 2) {
                LOG.info("{} expire tunnel need clean on device", deviceKey);
                setTunnelRemainTime(0L);

                try {
                    ResponseMessage msg = TunnelService.forceQuit(deviceKey);
                    if (!msg.getSuccess()) {
                        LOG.error("{} remove nginx config failed. msg: {}", deviceKey, msg);
                    }
                } catch (IOException e) {
                    LOG.error("{} remove nginx config failed. network failed.", deviceKey);
                }
            }

            LOG.info("{} do not need to establish a tunnel", deviceKey);
            return;
        }

        String tunnelState = tunnel.getState();
        LOG.info("{} need to establish a tunnel, db tunnel state {}", deviceKey, tunnelState);

        // punch and failed tunnels are built again; connected ones are rebuilt only on boot and
        // otherwise have their expiry reconciled; closing ones are stopped on the device and
        // deleted. Any other state is left alone.
        switch (tunnelState) {
            case "punch":
            case "failed":
                establishTunnel(tunnel);
                break;
            case "connected":
                if (boot == 1) {
                    establishTunnel(tunnel);
                } else {
                    modifyTunnelRemainingTime(tunnel);
                }
                break;
            case "closing":
                setTunnelRemainTime(0L);
                cleanupTunnel(tunnel);
                break;
            default:
                break;
        }
    }

    /**
     * Currently the only parameter kept in sync with server configuration is the periodic inform
     * interval.
     */
    protected void checkParameters() {
        checkPeriodicInformInterval();
    }

    protected void checkDeviceOuterIP() {
        String currentDeviceOuterAddress = lastInform.getUrl();
        if (currentDeviceOuterAddress == null) return;
        String lastDeviceOuterAddress = host.getUrl();
        if (StringUtils.isEmpty(lastDeviceOuterAddress)) {
            return;
        }
        String lastDeviceOuterIP = lastDeviceOuterAddress.substring(0, lastDeviceOuterAddress.lastIndexOf(':'));
        String currentDeviceOuterIP = currentDeviceOuterAddress.substring(0, currentDeviceOuterAddress.lastIndexOf(':'));
        // udp ip changed: lastInform and last lastInform ip are different
        if (lastDeviceOuterAddress.startsWith("udp://") && !lastDeviceOuterIP.equals(currentDeviceOuterIP)) {
            LOG.info("{} udp reconnect ip changed {} -> {}", deviceKey, lastDeviceOuterIP, currentDeviceOuterIP);
            TunnelService.getTunnelBySn(deviceKey);
        }
    }

    /**
     * Parses a GPS time such as "yyyyMMdd HH:mm:ss" as UTC and returns epoch seconds; an
     * unparsable string returns -1 and is logged.
     */
    public static Long gpsDateStringToLong(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd' 'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Long timeLong;
        Date date = null;
        try {
            date = sdf.parse(dateStr);
            timeLong = date.getTime() / 1000;
        } catch (ParseException e) {
            LOG.error("Date parse error:", e);
            timeLong = -1L;
        }
        LOG.info("-- {} {} --", date, timeLong);
        return timeLong;
    }

    /**
     * Keeps only the text before the first space, so "12.5 km/h" gives 12.5; a non-numeric first
     * token throws NumberFormatException.
     */
    public static Float gpsSpeedStringToFload(String speedStr) {
        String[] sub = speedStr.split(" ");
        return Float.parseFloat(sub[0]);
    }

    /**
     * Fills deviceGpsInfo from one GetParameterValues call on the GpsInfo subtree. A trailing dot
     * in a TR-069 path asks for every parameter under that node.
     */
    private Boolean getGpsInfoDetail(DeviceGpsInfo deviceGpsInfo) {
        LOG.debug("{} get gps detail", deviceKey);

        // The full names built here must match exactly what the device returns, because each value
        // is chosen by string equality.
        String gpsRoot = lastInform.getRoot() + ".Yeastar.GpsInfo.";
        String lat = gpsRoot + "Latitude";
        String lng = gpsRoot + "Longtitude";
        String time = gpsRoot + "Time";
        String speed = gpsRoot + "Speed";

        // check gps function
        GetParameterValues gpv = new GetParameterValues(gpsRoot);
        Message m_gpvr = invoke(gpv, Application.WAIT_TIMEOUT);

        if (m_gpvr instanceof GetParameterValuesResponse) {
            GetParameterValuesResponse resp = (GetParameterValuesResponse) m_gpvr;
            List<ParameterValueStruct> params = resp.getParameterValueStructs();

            for (ParameterValueStruct p : params) {
                LOG.info("gpv {} {}", p.getName(), p.getValue());
                if (p.getName().equals(lat)) {
                    // The first matched field that is empty returns false, so getGpsInfo saves
                    // nothing for this session.
                    if (p.getValue().isEmpty()) {
                        LOG.error("{} is empty", lat);
                        return false;
                    }
                    deviceGpsInfo.setLat(Float.parseFloat(p.getValue()));
                } else if (p.getName().equals(lng)) {
                    if (p.getValue().isEmpty()) {
                        LOG.error("{} is empty", lng);
                        return false;
                    }
                    deviceGpsInfo.setLng(Float.parseFloat(p.getValue()));
                } else if (p.getName().equals(time)) {
                    if (p.getValue().isEmpty()) {
                        LOG.error("{} is empty", time);
                        return false;
                    }
                    deviceGpsInfo.setTime(gpsDateStringToLong(p.getValue()));
                } else if (p.getName().equals(speed)) {
                    if (p.getValue().isEmpty()) {
                        LOG.error("{} is empty", speed);
                        return false;
                    }
                    deviceGpsInfo.setSpeed(gpsSpeedStringToFload(p.getValue()));
                }
            }
        } else {
            LOG.error("get gps info failed!!!");
        }

        return true;
    }

    protected void getGpsInfo() {
        String gpsEnable = lastInform.getParameter("Device.Yeastar.GpsInfo.Enable");
        Integer deviceId = host.getId();

        // A missing, empty or "0" Enable parameter marks GPS off on the device record and skips
        // the RPC.
        if ((gpsEnable == null) || ("0".equals(gpsEnable)) || gpsEnable.isEmpty()) {
            LOG.info("device {} gps function is disabled", deviceKey);
            host.setGps("0");
        } else {
            LOG.info("now try to get device {} gps information", deviceKey);
            host.setGps("1");
            DeviceGpsInfo deviceGpsInfo = new DeviceGpsInfo();
            deviceGpsInfo.setDeviceId(deviceId);
            // A record is only added when getGpsInfoDetail returns true; the device id set just
            // above links it to the host.
            if (getGpsInfoDetail(deviceGpsInfo)) {
                DeviceGpsService.add(deviceGpsInfo);
            }
        }
    }

    /**
     * Copies the Inform's identity and status fields onto the device record, adds a last-seen time
     * in epoch seconds, and saves it in one updateDevice call.
     */
    protected void updateHostStatusInfo() {
        host.setFirmware(lastInform.getSoftwareVersion());
        host.setHardware(lastInform.getHardwareVersion());
        host.setPn(lastInform.getPartNumber());
        host.setAppVersion(lastInform.getAppVersion());
        host.setEvent(lastInform.getEventStructs().toString());
        host.setModel(lastInform.getDeviceIdStruct().getProductClass());
        host.setGMTLast(Calendar.getInstance().getTimeInMillis() / 1000);
        if (!StringUtils.isEmpty(lastInform.getUptime())) {
            host.setUptime(lastInform.getUptime());
        }

        // The URL is only replaced when the Inform carries one, so the previous address survives
        // an Inform without it.
        if (!StringUtils.isEmpty(lastInform.getUrl())) {
            host.setUrl(lastInform.getUrl());
        }

        // The uptime taken from the Inform above is overwritten by a readable string built from
        // the uptime RPC when that returns a positive value; the -2 and -3 markers keep the Inform
        // value.
        long uptime = getDeviceUptime();
        if (uptime > 0) {
            String uptimeStr = convertToReadableTime(uptime);
            host.setUptime(uptimeStr);
        }

        // update host state
        boolean isUpdated = DeviceService.updateDevice(host);
        LOG.info("{}: update device status {}", deviceKey, (isUpdated ? "success" : "failed"));
    }

    /**
     * Queues the ending marker so the session side's receiveRequest returns it and the exchange
     * can close. It waits up to WAIT_TIMEOUT seconds for a free slot.
     */
    protected void tr069Ending() {
        LOG.info("## {} tr069 service task ending ##", deviceKey);
        try {
            reqQueue.offer(new TR069ServiceEnding(), Application.WAIT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOG.error("{} offer tr069Ending Event to reqQueue failed.", deviceKey);
        }
    }

    protected void checkPeriodicInformInterval() {
        LOG.debug("{} check periodic time", deviceKey);
        String pii = lastInform.getRoot() + ".ManagementServer.PeriodicInformInterval";
        /* GetParameterValue */
        GetParameterValues gpv = new GetParameterValues(pii);
        Message m_gpvr = invoke(gpv, Application.WAIT_TIMEOUT);
        // -3 means no GetParameterValuesResponse and -2 means the parameter had a null value. Both
        // differ from any configured interval, so they also lead to a SetParameterValues.
        int periodicTime = -3;
        // get from cpe
        if (m_gpvr instanceof GetParameterValuesResponse) {
            GetParameterValuesResponse resp = (GetParameterValuesResponse) m_gpvr;
            List<ParameterValueStruct> params = resp.getParameterValueStructs();

            for (ParameterValueStruct p : params) {
                if (p.getName().equals(pii)) {
                    String periodicTimeStr = p.getValue();
                    // A value that is not an integer throws NumberFormatException here.
                    periodicTime = periodicTimeStr != null ? Integer.parseInt(periodicTimeStr) : -2;
                    break;
                }
            }
        }
        // if cpe value != server value then update cpe value
        int serverPeriodicTime = Configuration.getPeriodicTime();
        // Example: the device reports 600 and the server is configured for 300, so
        // SetParameterValues sends "300"; if both are 300 only a log line is written.
        if (periodicTime != serverPeriodicTime) {
            /* SetParameterValue periodic time */
            SetParameterValues spv = new SetParameterValues();
            spv.addParameterValueStruct(new ParameterValueStruct(pii, Integer.toString(serverPeriodicTime)));
            Message m_spvr = invoke(spv, Application.WAIT_TIMEOUT);
            if (m_spvr instanceof SetParameterValuesResponse) {
                LOG.info("{} sync periodic time to {} seconds", deviceKey, serverPeriodicTime);
            } else {
                LOG.error("{} sync periodic time to {} seconds failed", deviceKey, serverPeriodicTime);
            }
        } else {
            LOG.info("{} periodic time is {} seconds", deviceKey, serverPeriodicTime);
        }
    }

    /**
     * Makes sure the tunnel has a server port, asks the device to open it, and, if the tunnel ends
     * up connected, reads its protocol, loads the proxy config and builds the mapped ports.
     */
    protected void establishTunnel(AbstractTunnel tunnel) {
        if (tunnel == null) {
            LOG.warn("ARGS SSHTunnelInfo is NULL");
            return;
        }

        // A web mapping port of 0 means none has been assigned yet; if the server refuses to give
        // one, the method returns without punching or saving.
        if (tunnel.getWebMappingPort() == 0) {
            try {
                ResponseMessage msg = TunnelService.getFreePort(deviceKey);
                if (!msg.getSuccess()) {
                    LOG.error("{} get free port failed. msg: {}", deviceKey, msg);
                    return;
                }

                Map<String, Object> map = msg.getData();
                tunnel.setLocalIp((String) map.get("ip"));
                tunnel.setWebMappingPort((Integer) map.get("port"));
                LOG.info("{} get ip {} and port {}", deviceKey, tunnel.getDeviceIp(), tunnel.getWebMappingPort());
            } catch (IOException e) {
                LOG.error("{} get free port failed. network failed. ", deviceKey);
            }
        }

        // 请求设备生成隧道
        LOG.info("ready to punch {} tunnel", tunnel.typeOut());
        punchTunnel(tunnel);
        LOG.info("{} tunnel : {}, state {}", tunnel.typeOut(), tunnel.toString(), tunnel.getState());

        // 生成nginx配置
        String state = tunnel.getState();
        // Proxy config and mapped ports are only produced for a connected tunnel, and the protocol
        // is read first because establishTunnel sends it to TunnelService.
        if ("connected".equals(state)) {
            getTunnelProtocol(tunnel);
            try {
                ResponseMessage msg = TunnelService.establishTunnel(deviceKey, tunnel.getDeviceWebProtocol());
                if (msg.getSuccess()) {
                    tunnel.setDomain((String) msg.getData().get("domain"));
                } else {
                    LOG.error("{} load tunnel config failed. msg: {}", deviceKey, msg);
                }
            } catch (IOException e) {
                LOG.error("{} load tunnel config failed. network request failed.", deviceKey);
            }

            tunnel.buildMappingPort();
        }

        // The tunnel is saved in every case that reaches here, so a failed punch also keeps the
        // state set by handle_x_tunnel_msgrsp.
        tunnel.update();
    }

    /**
     * Compares the device's remaining tunnel time with the time left before the stored expiry and
     * corrects whichever side is out of step.
     */
    protected void modifyTunnelRemainingTime(AbstractTunnel tunnel) {
        if (tunnel == null) {
            LOG.warn("ARGS N2NTunnelInfo is NULL");
            return;
        }

        long deviceRemainingTime = getTunnelRemainTime();

        // Time left in the database is gmtExpire minus now in epoch seconds, clamped at 0; for
        // example, an expiry 600 seconds away gives 600.
        long remainingTimeInDB = tunnel.getGmtExpire() - (Calendar.getInstance().getTimeInMillis() / 1000);
        remainingTimeInDB = remainingTimeInDB > 0 ? remainingTimeInDB : 0;

        // A device at 0 with more than 30 seconds left in the database gets the tunnel punched
        // again. Otherwise a gap larger than TUNNEL_DEVIATION_TIME pushes the database value to
        // the device; a device reading of 580 against 600 is pushed if the deviation is under 20.
        // A -3 marker from getTunnelRemainTime always counts as a large gap.
        if (deviceRemainingTime == 0) {
            if (remainingTimeInDB > 30) {
                LOG.info("{} tunnel remaining time in db has {}, so re-establish a tunnel", deviceKey, remainingTimeInDB);
                punchTunnel(tunnel, true);
            } else {
                LOG.info("{} tunnel remaining time is less than 30 seconds and not re-establish a tunnel", deviceKey);
            }
        } else if (Math.abs(deviceRemainingTime - remainingTimeInDB) > Application.TUNNEL_DEVIATION_TIME) {
            // 以服务器为准，保证过期时间在5秒内的误差
            LOG.info("{} set tunnel expire time in {} seconds(={} minutes)", tunnel.getSn(), remainingTimeInDB, remainingTimeInDB / 60);
            setTunnelRemainTime(remainingTimeInDB);
        }

        // 如果Python运行状态改变, 就更新tunnel
        if (getPythonRunning(tunnel)) {
            // The tunnel is only saved when getPythonRunning reports that the stored running state
            // changed.
            tunnel.update();
        }
    }

    protected void punchTunnel(AbstractTunnel tunnel) {
        punchTunnel(tunnel, false);
    }

    /**
     * Builds the tunnel RPC, clears the server port, sends the RPC and gives the reply (possibly
     * null on timeout) to the tunnel to update its own state.
     */
    protected void punchTunnel(AbstractTunnel tunnel, boolean flush) {
        if (tunnel == null) {
            LOG.warn("ARGS TunnelInfo is NULL");
            return;
        }
        LOG.info("In punch {} Tunnel", tunnel.typeOut());

        Message x_tunnel = tunnel.generate_x_tunnel_msg();

        try {
            // The server port is cleaned before the RPC goes out, and a failed clean is only
            // logged, so the punch still proceeds.
            ResponseMessage msg = TunnelService.cleanPort(deviceKey);
            if (!msg.getSuccess()) {
                LOG.error("{} clean port failed. msg {}", deviceKey, msg);
            }
        } catch (IOException e) {
            LOG.error("{} clean port failed. network request failed.", deviceKey);
        }
        LOG.info("{} clear SSH port on server {}:{}", deviceKey, tunnel.getLocalIp(), tunnel.getWebMappingPort());

        Message m_tr = invoke(x_tunnel, Application.WAIT_TIMEOUT);

        // handle response
        tunnel.handle_x_tunnel_msgrsp(m_tr, deviceKey);
    }

    protected void cleanupTunnel(AbstractTunnel tunnel) {
        if (tunnel == null) {
            LOG.warn("ARGS TunnelInfo is NULL");
            return;
        }

        LOG.info("{} cleanup tunnel", deviceKey);

        try {
            // The record is deleted even if removing the proxy config failed or the request threw
            // IOException.
            ResponseMessage msg = TunnelService.forceQuit(deviceKey);
            if (!msg.getSuccess()) {
                LOG.error("{} remove nginx config failed. msg: {}", deviceKey, msg);
            }
        } catch (IOException e) {
            LOG.error("{} remove nginx config failed. network request failed.", deviceKey);
        }

        tunnel.delete();
    }

    private void changeNginxConfig(String webProtocol) {
        LOG.info("{} change nginx proxy type to {}", deviceKey, webProtocol);

        // Only http and https are accepted (case ignored), and only when a tunnel record exists to
        // proxy.
        if (webProtocol != null && (webProtocol.equalsIgnoreCase("http") || webProtocol.equalsIgnoreCase("https"))) {
            AbstractTunnel tunnel = TunnelService.getTunnelBySn(deviceKey);
            if (tunnel != null) {
                try {
                    ResponseMessage msg = TunnelService.establishTunnel(deviceKey, webProtocol);
                    if (!msg.getSuccess()) {
                        LOG.error("{} change nginx proxy failed. msg: {}", deviceKey, msg);
                    }
                } catch (IOException e) {
                    LOG.error("{} change nginx proxy failed. network request failed.", deviceKey);
                }
            }
        }
    }

    protected void setTunnelRemainTime(long remainingTime) {
        LOG.debug("{} set tunnel remainTime", deviceKey, remainingTime);

        // Writes the remaining time to the device; callers pass 0 when the tunnel is to be
        // stopped. The result is only logged, with a status of 0 shown as true.
        String rt = lastInform.getRoot() + ".Yeastar.Tunnel.RemainTime";
        SetParameterValues spv = new SetParameterValues();
        spv.addParameterValueStruct(new ParameterValueStruct(rt, Long.toString(remainingTime)));

        Message m_spvr = invoke(spv, Application.WAIT_TIMEOUT);
        if (m_spvr instanceof SetParameterValuesResponse) {
            SetParameterValuesResponse spvr = (SetParameterValuesResponse) m_spvr;
            LOG.info("{} set device remainTime {}, {}", deviceKey, spvr.getStatus() == 0, remainingTime);
        } else if (m_spvr instanceof Fault) {
            Fault f = (Fault) m_spvr;
            LOG.error("{} SetParameterValues {} reponse fault, code: {} {}, detail: {}", deviceKey, rt, f.getFaultCode(), f.getFaultString(), f.getDetailFault());
        } else {
            LOG.error("{} SetParameterValues {} response is not expect.", deviceKey, rt);
        }
    }

    /**
     * Reads TunnelRunning from the device; Boolean.parseBoolean is true only for "true" (any
     * case), so any other value, a Fault or a timeout gives false.
     */
    protected boolean deviceTunnelIsRunning() {
        boolean running = false;
        String tr = lastInform.getRoot() + ".Yeastar.Tunnel.TunnelRunning";
        GetParameterValues gpv = new GetParameterValues(tr);
        Message m_gpvr = invoke(gpv, Application.WAIT_TIMEOUT);

        if (m_gpvr instanceof GetParameterValuesResponse) {
            GetParameterValuesResponse gpvr = (GetParameterValuesResponse) m_gpvr;
            List<ParameterValueStruct> params = gpvr.getParameterValueStructs();

            for (ParameterValueStruct p : params) {
                if (p.getName().equals(tr)) {
                    running = Boolean.parseBoolean(p.getValue());
                    LOG.info("{} get tunnel running {}", deviceKey, p.getValue());
                    return running;
                }
            }
        } else if (m_gpvr instanceof Fault) {
            Fault f = (Fault) m_gpvr;
            LOG.error("{} GetParameterValues {} reponse fault, code: {} {}, detail: {}", deviceKey, tr, f.getFaultCode(), f.getFaultString(), f.getDetailFault());
        }

        return running;
    }

    /**
     * Returns true only when the stored yes/no flag differs from the Inform's PythonRunning
     * parameter, and also updates that flag on the tunnel.
     */
    protected boolean getPythonRunning(AbstractTunnel tunnel) {
        boolean running = false;

        if (tunnel.getPythonRunning() != null) {
            running = tunnel.getPythonRunning().equals("yes");
        }

        String pr = lastInform.getParameter("Device.Yeastar.Tunnel.PythonRunning");
        // A missing, empty or "0" parameter sets the flag to "no"; this counts as a change only if
        // it was "yes" before.
        if ((pr == null) || ("0".equals(pr)) || pr.isEmpty()) {
            tunnel.setPythonRunning("no");
            if (true == running) {
                return true;
            }
        } else {
            tunnel.setPythonRunning(pr.equals("1") ? "yes" : "no");
            // The mapped port for this service is the web mapping port plus 10000, for example
            // 20000 becomes 30000.
            tunnel.setPythonMappingPort(tunnel.getWebMappingPort() + 10000);
            if (false == running) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the sshd and PythonRunning fields from the Inform, then reads the web protocol, web
     * port and sshd port from the device's Tunnel subtree.
     */
    protected void getTunnelProtocol(AbstractTunnel tunnel) {
        LOG.info("{} get {} tunnel protocol", deviceKey, tunnel.typeOut());
        String rq = lastInform.getRoot() + ".Yeastar.Tunnel.";
        String wpro = lastInform.getRoot() + ".Yeastar.Tunnel.WebProtocol";
        String wport = lastInform.getRoot() + ".Yeastar.Tunnel.WebPort";
        String sport = lastInform.getRoot() + ".Yeastar.Tunnel.SshdPort";

        // Sshd
        String sen = lastInform.getParameter("Device.Yeastar.Tunnel.SshdEnable");
        if ((sen == null) || ("0".equals(sen)) || sen.isEmpty()) {
            tunnel.setSshdEnable("disable");
        } else {
            tunnel.setSshdEnable(sen.equals("1") ? "enable" : "disable");
            // The sshd mapped port is placed right after the web mapping port, for example 20000
            // gives 20001.
            tunnel.setSshdMappingPort(tunnel.getWebMappingPort() + 1);
        }

        // Python
        getPythonRunning(tunnel);

        // One GetParameterValues on the subtree path returns every Tunnel parameter; each is
        // matched by exact full name, and a non-numeric port throws.
        GetParameterValues gpv = new GetParameterValues(rq);
        Message m_gpvr = invoke(gpv, Application.WAIT_TIMEOUT);

        if (m_gpvr instanceof GetParameterValuesResponse) {
            GetParameterValuesResponse gpvr = (GetParameterValuesResponse) m_gpvr;
            List<ParameterValueStruct> params = gpvr.getParameterValueStructs();

            for (ParameterValueStruct p : params) {
                LOG.info("get {} : {}", p.getName(), p.getValue());

                if (p.getName().equals(wpro)) {
                    tunnel.setDeviceWebProtocol(p.getValue());
                } else if (p.getName().equals(wport)) {
                    tunnel.setDeviceWebPort(Integer.parseInt(p.getValue()));
                } else if (p.getName().equals(sport)) {
                    tunnel.setDeviceSshdPort(Integer.parseInt(p.getValue()));
                }
            }
        } else if (m_gpvr instanceof Fault) {
            Fault f = (Fault) m_gpvr;
            LOG.error("{} GetParameterValues {} reponse fault, code: {} {}, detail: {}", deviceKey, rq, f.getFaultCode(), f.getFaultString(), f.getDetailFault());
        } else {
            LOG.error("{} GetParameterValues {} response is not expect.", deviceKey, rq);
        }
    }

    /**
     * Asks the device for DeviceInfo.UpTime in seconds; -3 means no usable reply and -2 a null
     * value, and updateHostStatusInfo ignores both.
     */
    protected long getDeviceUptime() {
        LOG.debug("{} get device uptime", deviceKey);

        String ut = lastInform.getRoot() + ".DeviceInfo.UpTime";
        GetParameterValues gpv = new GetParameterValues(ut);
        Message m_gpvr = invoke(gpv, Application.WAIT_TIMEOUT);
        long uptime = -3;
        // get from cpe
        if (m_gpvr instanceof GetParameterValuesResponse) {
            GetParameterValuesResponse gpvr = (GetParameterValuesResponse) m_gpvr;
            List<ParameterValueStruct> parameterValueStructs = gpvr.getParameterValueStructs();

            for (ParameterValueStruct p : parameterValueStructs) {
                if (p.getName().equals(ut)) {
                    String uptimeStr = p.getValue();
                    uptime = uptimeStr != null ? Long.parseLong(uptimeStr) : -2;
                    break;
                }
            }

            LOG.info("{} device uptime {} ({})", deviceKey, uptime, convertToReadableTime(uptime));
            return uptime;
        } else if (m_gpvr instanceof Fault) {
            Fault f = (Fault) m_gpvr;
            LOG.error("{} GetParameterValues {} reponse fault, code: {} {}, detail: {}", deviceKey, ut, f.getFaultCode(), f.getFaultString(), f.getDetailFault());
        } else {
            LOG.error("{} GetParameterValues {} response is not expect {}.", deviceKey, ut, m_gpvr);
        }
        return uptime;
    }

    /**
     * Same pattern as getDeviceUptime for the tunnel's RemainTime: -3 for no reply and -2 for a
     * null value, both returned as they are.
     */
    protected long getTunnelRemainTime() {
        LOG.debug("{} get tunnel remainTime", deviceKey);

        String rt = lastInform.getRoot() + ".Yeastar.Tunnel.RemainTime";
        GetParameterValues gpv = new GetParameterValues(rt);
        Message m_gpvr = invoke(gpv, Application.WAIT_TIMEOUT);
        long remainTime = -3;
        // get from cpe
        if (m_gpvr instanceof GetParameterValuesResponse) {
            GetParameterValuesResponse gpvr = (GetParameterValuesResponse) m_gpvr;
            List<ParameterValueStruct> parameterValueStructs = gpvr.getParameterValueStructs();

            for (ParameterValueStruct p : parameterValueStructs) {
                if (p.getName().equals(rt)) {
                    String remainTimeStr = p.getValue();
                    remainTime = remainTimeStr != null ? Long.parseLong(p.getValue()) : -2;
                    break;
                }
            }

            LOG.info("{} device tunnel remainTime {} seconds(={} minutes)", deviceKey, remainTime, remainTime / 60);
            return remainTime;
        } else if (m_gpvr instanceof Fault) {
            Fault f = (Fault) m_gpvr;
            LOG.error("{} GetParameterValues {} reponse fault, code: {} {}, detail: {}", deviceKey, rt, f.getFaultCode(), f.getFaultString(), f.getDetailFault());
        } else {
            LOG.error("{} GetParameterValues {} response is not expect.", deviceKey, rt);
        }
        return remainTime;
    }

    /**
     * Splits seconds into days, hours, minutes and seconds; for example 90061 gives "1 day(s),
     * 01:01:01", and 59 gives "00:59" because zero days and hours are left out.
     */
    private String convertToReadableTime(long uptime) {
        StringBuilder builder = new StringBuilder();
        long s = uptime % 60;
        long m = uptime / 60 % 60;
        long h = uptime / 60 / 60 % 24;
        long d = uptime / 60 / 60 / 24 % 365;
        if (d > 0) builder.append(d).append(" day(s), ");
        if (h > 0) builder.append(String.format("%02d:", h));
        builder.append(String.format("%02d:%02d", m, s));
        return builder.toString();
    }

    /**
     * Used by the session side to take the next RPC this thread queued; returns null on timeout or
     * interrupt. It shares this object's monitor with sendResponse, so while it waits it holds
     * sendResponse back.
     */
    public synchronized Message receiveRequest(long timeout) {
        Message msg = null;
        try {
            msg = reqQueue.poll(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOG.error(e.getMessage());
        }

        return msg;
    }

    /**
     * Passes the device's reply to the waiting invoke; null is ignored, and put blocks until the
     * single slot is free.
     */
    public synchronized void sendResponse(Message msg) {
        if (msg != null) {
            try {
                respQueue.put(msg);
            } catch (InterruptedException e) {
                LOG.error(e.getMessage());
            }
        }
    }

    /**
     * Queues one RPC and waits up to timeout seconds for its reply; it returns null when nothing
     * arrives, so callers treat any other reply type or null as failure.
     */
    protected Message invoke(Message msg, int timeout) {
        Message msgr = null;
        if (msg != null) {
            try {
                // The offer waits up to timeout seconds for a free slot and does not check whether
                // the message was queued.
                reqQueue.offer(msg, timeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LOG.error("{} offer invoke {} Event to reqQueue failed", deviceKey, msg.getId());
            }

            try {
                msgr = respQueue.poll(timeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LOG.error(e.getMessage());
            }
        }

        return msgr;
    }
}
