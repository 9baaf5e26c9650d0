/*
 * Runs a simulated CPE through whole sessions against a fresh database and ACS, and checks what
 * the ACS stores or requests: the device row, the RPC sequence, the Redis alarm queue and the GPS
 * table. Each test registers its own serial number, so no test reads another's rows.
 */
package com.ys.acs;

import static com.ys.acs.AcsTestServer.device;
import static com.ys.acs.AcsTestServer.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/** A CPE's session with the ACS: the device record, the inform interval, alarms and GPS. */
public class SessionTest extends AcsTestServer {

    @Test
    public void registeredDeviceIsUpdatedFromInformAndAnswers() throws Exception {
        device("SN-REG");
        Cpe cpe = new Cpe("SN-REG");
        cpe.params.put("Device.DeviceInfo.SoftwareVersion", "30.1.0.5");
        cpe.params.put("Device.DeviceInfo.HardwareVersion", "HW2");
        cpe.params.put("Device.DeviceInfo.PartNumber", "PN-7");
        cpe.params.put("Device.ManagementServer.Version", "0.1.0");
        cpe.params.put("Device.DeviceInfo.UpTime", "183845");

        // A registered device whose interval already matches gets exactly two GetParameterValues,
        // in that order, and nothing else.
        assertEquals(Arrays.asList("GetParameterValues", "GetParameterValues"), cpe.session("2 PERIODIC"));

        Map<String, Object> d = row("SELECT * FROM tbl_acs_device WHERE sn = ?", "SN-REG");
        assertEquals("active", d.get("state"));
        assertEquals("30.1.0.5", d.get("firmware"));
        assertEquals("HW2", d.get("hardware"));
        assertEquals("PN-7", d.get("pn"));
        assertEquals("0.1.0", d.get("app_ver"));
        assertEquals("[2 PERIODIC]", d.get("event"));
        assertEquals("TG200", d.get("model"));
        assertEquals("http://10.0.0.9:7547/cr", d.get("url_req"));
        // 183845 s is 2 days (172800 s) plus 11045 s, which is 3 h, 4 min and 5 s.
        assertEquals("2 day(s), 03:04:05", d.get("uptime"));
        // gmt_last is in epoch seconds and must fall within the last minute.
        assertTrue((Long) d.get("gmt_last") > System.currentTimeMillis() / 1000 - 60);
        assertEquals("0", d.get("gps"));
    }

    @Test
    public void badEnvelopeIsRejectedAndEmptyPostWithoutSessionEnds() throws Exception {
        Cpe cpe = new Cpe("SN-BAD");
        // Unparsable XML is answered with 400.
        cpe.post("<not-soap");
        assertEquals(400, cpe.status);
        // Replacing "cwmp:Inform>" swaps both the opening and closing tags, giving a well-formed
        // envelope with an RPC that must also get 400.
        cpe.post(cpe.inform("2 PERIODIC").replace("cwmp:Inform>", "cwmp:GetRPCMethods>"));
        assertEquals(400, cpe.status);
        // This CPE never sent an Inform, so its HTTP session holds no service and the empty post
        // gets 204.
        cpe.post("");
        assertEquals(204, cpe.status);
    }

    @Test
    public void uptimeOfOneDayAndOneHourIsShown() throws Exception {
        device("SN-UP");
        Cpe cpe = new Cpe("SN-UP");
        // 90060 s is 86400 + 3660: one day, one hour and one minute.
        cpe.params.put("Device.DeviceInfo.UpTime", "90060");
        cpe.session("2 PERIODIC");
        assertEquals("1 day(s), 01:01:00", row("SELECT uptime FROM tbl_acs_device WHERE sn = ?", "SN-UP").get("uptime"));
    }

    @Test
    public void informIntervalIsSyncedToServerValue() throws Exception {
        device("SN-PII");
        Cpe cpe = new Cpe("SN-PII");
        cpe.params.put("Device.ManagementServer.PeriodicInformInterval", "300");
        // 300 differs from the 60 the test expects, so a SetParameterValues comes between the
        // reads and the simulated CPE stores the new value.
        assertEquals(Arrays.asList("GetParameterValues", "SetParameterValues", "GetParameterValues"), cpe.session("2 PERIODIC"));
        assertEquals("60", cpe.params.get("Device.ManagementServer.PeriodicInformInterval"));
    }

    @Test
    public void alarmsAreQueuedInRedis() throws Exception {
        device("SN-ALARM");
        Cpe cpe = new Cpe("SN-ALARM");
        cpe.params.put("Device.Yeastar.Alarm.AlarmCounts", "2");
        cpe.alarms.add(new String[] {"1001", "Severity", "major", "Text", "fan stopped"});
        cpe.alarms.add(new String[] {"1002"});
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            // Clears the shared list so only this test's entries are read.
            jedis.del("alarm");
            assertEquals("X_Yeastar_GetAlarm", cpe.session("2 PERIODIC").get(0));
            // rpop takes from the tail and yields 1001 before 1002, so entries come out in the
            // order the CPE listed them.
            JSONObject first = JSON.parseObject(jedis.rpop("alarm"));
            assertEquals("SN-ALARM", first.getString("sn"));
            assertEquals("1001", first.getString("eventId"));
            // Parameters arrive as one JSON string in the CPE's order, as params2JsonStr builds
            // it.
            assertEquals("{\"Severity\":\"major\",\"Text\":\"fan stopped\"}", first.getString("params"));
            assertEquals("1002", JSON.parseObject(jedis.rpop("alarm")).getString("eventId"));
            assertNull(jedis.rpop("alarm"));
        }
    }

    @Test
    public void sessionEndsAtOnceWhenDeviceReportsNonNumericValue() throws Exception {
        device("SN-NAN");
        Cpe cpe = new Cpe("SN-NAN");
        // With a non-numeric alarm count the session must end with no RPC, and the 30-second bound
        // checks that it ends promptly.
        cpe.params.put("Device.Yeastar.Alarm.AlarmCounts", "many");
        long start = System.currentTimeMillis();
        assertEquals(Collections.emptyList(), cpe.session("2 PERIODIC"));
        assertTrue(System.currentTimeMillis() - start < 30000);
    }

    @Test
    public void gpsReadingIsStored() throws Exception {
        int id = device("SN-GPS");
        Cpe cpe = new Cpe("SN-GPS");
        cpe.params.put("Device.Yeastar.GpsInfo.Enable", "1");
        cpe.params.put("Device.Yeastar.GpsInfo.Latitude", "24.5");
        cpe.params.put("Device.Yeastar.GpsInfo.Longtitude", "118.25");
        cpe.params.put("Device.Yeastar.GpsInfo.Time", "20200101 00:00:00");
        cpe.params.put("Device.Yeastar.GpsInfo.Speed", "12.5 km/h");
        cpe.session("2 PERIODIC");

        Map<String, Object> gps = row("SELECT * FROM tbl_acs_device_gps WHERE device_id = ?", id);
        assertEquals(24.5f, (Float) gps.get("lat"), 0.001);
        assertEquals(118.25f, (Float) gps.get("lng"), 0.001);
        // The time string is expected to be stored as epoch seconds.
        assertEquals(1577836800L, gps.get("time"));
        assertEquals(12.5f, (Float) gps.get("speed"), 0.001);
        assertEquals("1", row("SELECT gps FROM tbl_acs_device WHERE id = ?", id).get("gps"));
    }

    @Test
    public void unregisteredDeviceGetsNoRpc() throws Exception {
        // An unknown serial still gets an InformResponse, but the session ends with no RPC.
        assertEquals(Collections.emptyList(), new Cpe("SN-NOBODY").session("1 BOOT"));
    }
}
