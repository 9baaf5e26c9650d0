package com.ys.acs;

import static com.ys.acs.AcsTestServer.device;
import static com.ys.acs.AcsTestServer.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A CPE's session with the ACS: the device record, the inform interval, alarms and GPS. */
public class SessionTest {

    @BeforeClass
    public static void start() throws Exception {
        AcsTestServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        AcsTestServer.stop();
    }

    @Test
    public void registeredDeviceIsUpdatedFromInformAndAnswers() throws Exception {
        device("SN-REG");
        Cpe cpe = new Cpe("SN-REG");
        cpe.params.put("Device.DeviceInfo.SoftwareVersion", "30.1.0.5");
        cpe.params.put("Device.DeviceInfo.HardwareVersion", "HW2");
        cpe.params.put("Device.DeviceInfo.PartNumber", "PN-7");
        cpe.params.put("Device.ManagementServer.Version", "0.1.0");
        cpe.params.put("Device.DeviceInfo.UpTime", "183845");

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
        assertEquals("2 day(s), 03:04:05", d.get("uptime"));
        assertTrue((Long) d.get("gmt_last") > System.currentTimeMillis() / 1000 - 60);
    }

    @Test
    public void unregisteredDeviceGetsNoRpc() throws Exception {
        assertEquals(Collections.emptyList(), new Cpe("SN-NOBODY").session("1 BOOT"));
    }
}
