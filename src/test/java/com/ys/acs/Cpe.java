/*
 * Plays a CPE against the ACS in tests: post sends one envelope to acsUrl and keeps the session
 * cookie and HTTP status, session and run drive a whole CWMP session, and answer builds each reply
 * from the params, tunnelFault and alarms fields that tests set beforehand. Each RPC received is
 * parsed into an Rpc and kept in received across sessions, so tests can inspect it afterwards
 * through last. The static transferComplete and mApply builders give CPE-initiated requests that
 * tests post directly.
 */
package com.ys.acs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A CPE as the tests play it: it posts CWMP envelopes to the ACS over HTTP, keeping the session
 * cookie, and answers the ACS's RPCs from its parameters.
 */
public class Cpe {
    private static final String ENVELOPE = "<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\"><soap-env:Header><cwmp:ID soap-env:mustUnderstand=\"1\">%s</cwmp:ID>"
            + "</soap-env:Header><soap-env:Body>%s</soap-env:Body></soap-env:Envelope>";

    /** one RPC the ACS sent: its name, and the text of its leaf elements (the first of each name) */
    public static class Rpc {
        public final String name;
        public final String id;
        public final Map<String, String> args = new HashMap<>();
        public final String xml;

        Rpc(String xml) throws Exception {
            this.xml = xml;
            // The default factory is not namespace-aware, so elements are found by their literal
            // prefixed names and the ACS's envelope must use the soap-env and cwmp prefixes.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            Element body = (Element) root.getElementsByTagName("soap-env:Body").item(0);
            // The method is taken as the body's first child node, so no whitespace text may come
            // before it.
            Node method = body.getFirstChild();
            this.name = method.getNodeName().replace("cwmp:", "");
            this.id = root.getElementsByTagName("cwmp:ID").item(0).getTextContent();
            NodeList all = ((Element) method).getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                // Only elements without child elements count as arguments, and putIfAbsent keeps
                // the first of each name: for GetParameterValues, "string" holds the first
                // requested name.
                if (e.getElementsByTagName("*").getLength() == 0) {
                    args.putIfAbsent(e.getNodeName(), e.getTextContent());
                }
            }
        }
    }

    public final String sn;
    /** the data model: sent in the Inform and read by GetParameterValues, written by SetParameterValues */
    public final Map<String, String> params = new LinkedHashMap<>();
    /**
     * Every RPC parsed over this CPE's life, oldest first; last searches it from the end.
     */
    public final List<Rpc> received = new ArrayList<>();
    /** the X_Yeastar_Tunnel answer: null for Status 0, else a Fault with this text */
    public String tunnelFault;
    /** the alarms X_Yeastar_GetAlarm answers: event id, then parameter name and value pairs */
    public final List<String[]> alarms = new ArrayList<>();
    /**
     * HTTP status of the latest post; run goes on only while it is 200.
     */
    public int status;
    /**
     * Only the name=value part of the last Set-Cookie, sent back on each post so the ACS finds the
     * same HTTP session and its service.
     */
    private String cookie;

    public Cpe(String sn) {
        this.sn = sn;
        // Defaults each Inform reports; tests add or overwrite entries before starting a session.
        params.put("Device.ManagementServer.ConnectionRequestURL", "http://10.0.0.9:7547/cr");
        params.put("Device.ManagementServer.PeriodicInformInterval", "60");
        params.put("Device.DeviceInfo.UpTime", "100");
    }

    /** posts an Inform and runs the session to its end; the names of the RPCs the ACS sent */
    public List<String> session(String... events) throws Exception {
        String answer = post(inform(events));
        // Anything but an InformResponse, such as an error body after a 400, fails the test at
        // once.
        if (!answer.contains("cwmp:InformResponse")) {
            throw new AssertionError("no InformResponse: " + answer);
        }
        return run();
    }

    /** answers the ACS's RPCs, starting with an empty post, until it answers 204 */
    public List<String> run() throws Exception {
        List<String> names = new ArrayList<>();
        // The empty post says the CPE has nothing more to send; each 200 reply carries the next
        // RPC, and a 204 or any error status ends the loop.
        String out = post("");
        while (status == 200) {
            Rpc rpc = new Rpc(out);
            received.add(rpc);
            names.add(rpc.name);
            out = post(answer(rpc));
        }
        return names;
    }

    public Rpc last(String name) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).name.equals(name)) {
                return received.get(i);
            }
        }
        return null;
    }

    public String post(String xml) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(AcsTestServer.acsUrl).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = conn.getOutputStream()) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        status = conn.getResponseCode();
        String setCookie = conn.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            cookie = setCookie.split(";")[0];
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Error statuses carry their body in the error stream, which can be null, hence the null
        // check; a 204 reads as an empty string.
        try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            byte[] buf = new byte[4096];
            int n;
            while (in != null && (n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
        }
        return body.toString("UTF-8");
    }

    public String inform(String... events) {
        StringBuilder ev = new StringBuilder();
        // Each event code becomes an EventStruct with an empty CommandKey; no events give an empty
        // Event element.
        for (String e : events) {
            ev.append("<EventStruct><EventCode>").append(e).append("</EventCode><CommandKey></CommandKey></EventStruct>");
        }
        // The whole params map goes into the Inform's ParameterList, in insertion order.
        return envelope("cpe-1", "<cwmp:Inform><DeviceId><Manufacturer>Test</Manufacturer><OUI>001122</OUI>"
                + "<ProductClass>TG200</ProductClass><SerialNumber>" + sn + "</SerialNumber></DeviceId>"
                + "<Event>" + ev + "</Event><MaxEnvelopes>1</MaxEnvelopes><CurrentTime>2026-12-16T10:00:00Z</CurrentTime>"
                + "<RetryCount>0</RetryCount>" + parameterList(params) + "</cwmp:Inform>");
    }

    /**
     * A TransferComplete with a fixed ID; the command key is written in its string form, so a
     * numeric task id fits.
     */
    public static String transferComplete(Object commandKey, int faultCode, String faultString, String md5) {
        return envelope("cpe-2", "<cwmp:TransferComplete><CommandKey>" + commandKey + "</CommandKey><FaultStruct><FaultCode>"
                + faultCode + "</FaultCode><FaultString>" + faultString + "</FaultString></FaultStruct>"
                + "<StartTime>2026-12-16T10:00:00Z</StartTime><CompleteTime>2026-12-16T10:00:05Z</CompleteTime>"
                + "<Md5sum>" + md5 + "</Md5sum></cwmp:TransferComplete>");
    }

    /**
     * One ApplyTaskStruct reporting the given Successed value for the command key.
     */
    public static String mApply(Object commandKey, int successed) {
        return envelope("cpe-3", "<cwmp:MApply><ApplyTaskList><ApplyTaskStruct><CommandKey>" + commandKey
                + "</CommandKey><FinishTime>1700000000</FinishTime><Successed>" + successed
                + "</Successed></ApplyTaskStruct></ApplyTaskList></cwmp:MApply>");
    }

    private String answer(Rpc rpc) {
        switch (rpc.name) {
            case "GetParameterValues":
                String name = rpc.args.get("string");
                Map<String, String> values = new LinkedHashMap<>();
                for (Map.Entry<String, String> p : params.entrySet()) {
                    // A name ending in "." is a partial path and matches every parameter under it,
                    // otherwise only the exact name matches; "Device.ManagementServer." returns
                    // both default ManagementServer entries.
                    if (name.endsWith(".") ? p.getKey().startsWith(name) : p.getKey().equals(name)) {
                        values.put(p.getKey(), p.getValue());
                    }
                }
                if (values.isEmpty()) {
                    // No match gives fault 9005 instead of an empty list.
                    return fault(rpc, "9005", "Invalid parameter name");
                }
                return envelope(rpc.id, "<cwmp:GetParameterValuesResponse>" + parameterList(values)
                        + "</cwmp:GetParameterValuesResponse>");
            case "SetParameterValues":
                // Only the first Name and Value of the request are stored, as args keeps the first
                // of each.
                params.put(rpc.args.get("Name"), rpc.args.get("Value"));
                return status(rpc, "0");
            case "Download":
            case "Upload":
                // Status 1 tells the ACS the transfer will finish later, to be reported by a
                // TransferComplete.
                return status(rpc, "1");
            case "X_Yeastar_Tunnel":
                if (tunnelFault != null) {
                    return fault(rpc, "9002", tunnelFault);
                }
                return envelope(rpc.id, "<cwmp:X_Yeastar_TunnelResponse><Status>0</Status><Description>ok</Description>"
                        + "</cwmp:X_Yeastar_TunnelResponse>");
            case "X_Yeastar_GetAlarm":
                StringBuilder list = new StringBuilder();
                for (String[] alarm : alarms) {
                    Map<String, String> alarmParams = new LinkedHashMap<>();
                    // Pairs start at index 1 and an unpaired last element is skipped; {"1002"}
                    // gives an alarm with an empty ParameterList.
                    for (int i = 1; i + 1 < alarm.length; i += 2) {
                        alarmParams.put(alarm[i], alarm[i + 1]);
                    }
                    list.append("<AlarmMessageStruct><EventId>").append(alarm[0]).append("</EventId>")
                            .append(parameterList(alarmParams)).append("</AlarmMessageStruct>");
                }
                return envelope(rpc.id, "<cwmp:X_Yeastar_GetAlarmResponse><AlarmList>" + list
                        + "</AlarmList></cwmp:X_Yeastar_GetAlarmResponse>");
            default:
                // Any other RPC gets fault 9000, which the ACS receives in place of a response.
                return fault(rpc, "9000", "Method not supported");
        }
    }

    private static String status(Rpc rpc, String status) {
        // The response element is the RPC name plus "Response", under the request's ID.
        return envelope(rpc.id, "<cwmp:" + rpc.name + "Response><Status>" + status + "</Status></cwmp:" + rpc.name + "Response>");
    }

    private static String fault(Rpc rpc, String code, String text) {
        // A SOAP Fault whose detail carries the CWMP fault code and text.
        return envelope(rpc.id, "<soap-env:Fault><faultcode>Client</faultcode><faultstring>CWMP fault</faultstring>"
                + "<detail><cwmp:Fault><FaultCode>" + code + "</FaultCode><FaultString>" + text
                + "</FaultString></cwmp:Fault></detail></soap-env:Fault>");
    }

    private static String parameterList(Map<String, String> values) {
        StringBuilder xml = new StringBuilder("<ParameterList>");
        for (Map.Entry<String, String> p : values.entrySet()) {
            xml.append("<ParameterValueStruct><Name>").append(p.getKey()).append("</Name><Value>")
                    .append(p.getValue()).append("</Value></ParameterValueStruct>");
        }
        return xml.append("</ParameterList>").toString();
    }

    private static String envelope(String id, String body) {
        return String.format(ENVELOPE, id, body);
    }
}
