/*
 * Drives file-transfer tasks end to end against the test ACS. Each test seeds rows in
 * tbl_acs_file_task, plus tbl_acs_delivery_file where a file is involved, and runs a simulated CPE
 * session. It then reads the task row back to check its stage and reason. Download and Upload are
 * checked through the arguments the CPE recorded. TransferComplete and MApply are posted by the
 * CPE after an Inform through report, and the ACS's reply is searched for an Apply value or an
 * MApplyResponse.
 */
package com.ys.acs;

import static com.ys.acs.AcsTestServer.device;
import static com.ys.acs.AcsTestServer.row;
import static com.ys.acs.AcsTestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ys.acs.tr069.rpc.TransferCompleteResponse;
import com.ys.util.MyFileUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.Test;

/** File tasks: Download and Upload RPCs, TransferComplete and MApply. */
public class TransferTest extends AcsTestServer {
    /**
     * Checksum that every delivery file row is stored with; a TransferComplete carrying this value
     * matches, while "ffff" does not.
     */
    private static final String MD5 = "0123456789abcdef0123456789abcdef";

    // tasks are created now: older ones in transfer would be expired by the ACS's start
    private static long now() {
        // Seconds since the epoch, the unit create_time is written in; the task stamped 1000
        // elsewhere is therefore far in the past.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The firmware column of the device row (whose id device(sn) supplies) and the CPE's reported
     * SoftwareVersion are set to the same value, so MApply's firmware check compares the expected
     * version against that value.
     */
    private static Cpe cpe(String sn, String firmware) throws Exception {
        sql("UPDATE tbl_acs_device SET firmware = ? WHERE id = ?", firmware, device(sn));
        Cpe cpe = new Cpe(sn);
        cpe.params.put("Device.ManagementServer.Version", "0.2.0");
        cpe.params.put("Device.DeviceInfo.SoftwareVersion", firmware);
        return cpe;
    }

    /**
     * Inserts a terminable task; the value sql returns is used as task_id, for lookups and as
     * CommandKey. A fileId of 0 points at no delivery file.
     */
    private static long task(String sn, int fileId, String action, String task, String stage, long created) throws Exception {
        return sql("INSERT INTO tbl_acs_file_task (file_id, sn, action, task, stage, terminable, create_time)"
                + " VALUES (?, ?, ?, ?, ?, 'yes', ?)", fileId, sn, action, task, stage, created);
    }

    /**
     * expect is a JSON string: "{}" where versions are not checked, or current_ver/upload_ver for
     * the firmware check.
     */
    private static int deliveryFile(String expect) throws Exception {
        return (int) sql("INSERT INTO tbl_acs_delivery_file (md5, expect) VALUES (?, ?)", MD5, expect);
    }

    /**
     * The tests treat a null result as the task having been deleted.
     */
    private static Map<String, Object> taskRow(long id) throws Exception {
        return row("SELECT * FROM tbl_acs_file_task WHERE task_id = ?", id);
    }

    // a session in which the CPE posts xml after its Inform; the ACS's answer to it
    private static String report(Cpe cpe, String xml) throws Exception {
        cpe.post(cpe.inform("7 TRANSFER COMPLETE"));
        String answer = cpe.post(xml);
        cpe.run();
        return answer;
    }

    @Test
    public void downloadTaskIsSentAndCompleted() throws Exception {
        Cpe cpe = cpe("SN-DL", "1.0");
        long id = task("SN-DL", deliveryFile("{}"), "download", "delivery_upgrade_file", "wait_start", now());

        // The task starts in wait_start; after a connection-request session that carries a
        // Download it must be in start_trans, with the task id as CommandKey so the later
        // TransferComplete can be matched back to it.
        assertTrue(cpe.session("6 CONNECTION REQUEST").contains("Download"));
        Cpe.Rpc dl = cpe.last("Download");
        Map<String, Object> t = taskRow(id);
        assertEquals("start_trans", t.get("stage"));
        assertEquals(String.valueOf(id), dl.args.get("CommandKey"));
        assertEquals("1 Firmware Upgrade Image", dl.args.get("FileType"));
        assertEquals("https://127.0.0.1:8443/download", dl.args.get("URL"));
        // Credentials sent to the CPE are the ones stored on the task row, with a 16-character
        // password.
        assertEquals(t.get("user"), dl.args.get("Username"));
        assertEquals(t.get("pass"), dl.args.get("Password"));
        assertEquals(16, dl.args.get("Password").length());

        // Fault 0 with the stored MD5 answers Apply 1 and moves the task to executing, where it
        // waits for MApply.
        String answer = report(cpe, Cpe.transferComplete(id, 0, "", MD5));
        assertTrue(answer, answer.contains("<Apply>1</Apply>"));
        assertEquals("executing", taskRow(id).get("stage"));
    }

    @Test
    public void transferCompleteWithWrongMd5OrFaultFailsTheTask() throws Exception {
        Cpe cpe = cpe("SN-DLBAD", "1.0");
        int file = deliveryFile("{}");
        // Both tasks are already in start_trans, so TransferComplete is the only step exercised.
        long wrongMd5 = task("SN-DLBAD", file, "download", "delivery_configuration", "start_trans", now());
        long fault = task("SN-DLBAD", file, "download", "delivery_configuration", "start_trans", now());

        assertTrue(report(cpe, Cpe.transferComplete(wrongMd5, 0, "", "ffff")).contains("<Apply>0</Apply>"));
        assertEquals("failed", taskRow(wrongMd5).get("stage"));
        assertEquals("incorrect MD5 checkSum", taskRow(wrongMd5).get("reason"));

        // A nonzero fault fails the task with the CPE's fault string as reason, even though the
        // MD5 matches.
        report(cpe, Cpe.transferComplete(fault, 9010, "Download failure", MD5));
        assertEquals("failed", taskRow(fault).get("stage"));
        assertEquals("Download failure", taskRow(fault).get("reason"));
    }

    @Test
    public void transferCompleteResponseKeepsItsOwnFieldsWhenAnotherIsBuilt() {
        // Building a second response must leave the first one's CommandKey, Apply, Action and Type
        // unchanged in its envelope.
        TransferCompleteResponse first = new TransferCompleteResponse("11", 1, "download", "1 Firmware Upgrade Image");
        new TransferCompleteResponse("12", 0);
        String xml = first.toEnvelope();
        assertTrue(xml, xml.contains("<CommandKey>11</CommandKey><Apply>1</Apply><Action>download</Action>"
                + "<Type>1 Firmware Upgrade Image</Type>"));
    }

    @Test
    public void configurationIsUploadedOnBoot() throws Exception {
        Cpe cpe = cpe("SN-UL", "1.0");
        // An older successful upload task, which must be deleted once the boot upload completes.
        long earlier = task("SN-UL", 0, "upload", "upload_configuration_period", "successed", 1000);

        // A boot session deploys an Upload whose CommandKey is the id of the newly created task.
        assertTrue(cpe.session("1 BOOT").contains("Upload"));
        Cpe.Rpc ul = cpe.last("Upload");
        long id = Long.parseLong(ul.args.get("CommandKey"));
        assertEquals("1 Vendor Configuration File", ul.args.get("FileType"));
        assertEquals("start_trans", taskRow(id).get("stage"));
        assertEquals(taskRow(id).get("pass"), ul.args.get("Password"));

        // the CPE uploads the file to the transfer server, which stores it under the task id
        Path uploaded = AcsTestServer.ACS_DIR.resolve("upload_file/configure/" + id + ".conf");
        Files.write(uploaded, "config of SN-UL".getBytes(StandardCharsets.UTF_8));
        // The reported checksum is taken from the file actually written, so the ACS's own MD5
        // check passes.
        String md5 = MyFileUtils.md5File(uploaded.toString());

        assertTrue(report(cpe, Cpe.transferComplete(id, 0, "", md5)).contains("<Apply>1</Apply>"));
        // After Apply 1 the upload is moved from upload_file/configure to
        // device_file/configure/<sn>.conf, and force_updating is set to no.
        assertFalse(Files.exists(uploaded));
        Path stored = AcsTestServer.ACS_DIR.resolve("device_file/configure/SN-UL.conf");
        assertEquals("config of SN-UL", new String(Files.readAllBytes(stored), StandardCharsets.UTF_8));
        assertEquals("no", row("SELECT * FROM tbl_acs_device_config_file WHERE sn = ?", "SN-UL").get("force_updating"));
        Map<String, Object> t = taskRow(id);
        // The finished task may either remain as successed or be removed; both outcomes pass.
        assertTrue(String.valueOf(t), t == null || "successed".equals(t.get("stage")));
        assertNull(taskRow(earlier));
    }

    @Test
    public void periodicInformOfDeviceWithoutUploadedConfigurationDeploysUpload() throws Exception {
        Cpe cpe = cpe("SN-NOCONF", "1.0");
        // A periodic inform from a device with no uploaded configuration yields an Upload and a
        // start_trans task of type upload_configuration_period.
        assertTrue(cpe.session("2 PERIODIC").contains("Upload"));
        assertEquals("upload_configuration_period",
                row("SELECT task FROM tbl_acs_file_task WHERE sn = ? AND stage = 'start_trans'", "SN-NOCONF").get("task"));
    }

    @Test
    public void firmwareApplyIsCheckedAgainstExpectedVersion() throws Exception {
        // SN-FW reports 2.0, which equals upload_ver; SN-FWOLD still reports 1.0 and so does not
        // match.
        Cpe cpe = cpe("SN-FW", "2.0");
        int file = deliveryFile("{\"current_ver\":\"1.0\",\"upload_ver\":\"2.0\"}");
        long upgraded = task("SN-FW", file, "download", "delivery_upgrade_file", "executing", now());
        Cpe old = cpe("SN-FWOLD", "1.0");
        long notUpgraded = task("SN-FWOLD", file, "download", "delivery_upgrade_file", "executing", now());

        assertTrue(report(cpe, Cpe.mApply(upgraded, 1)).contains("cwmp:MApplyResponse"));
        assertEquals("successed", taskRow(upgraded).get("stage"));

        report(old, Cpe.mApply(notUpgraded, 1));
        assertEquals("failed", taskRow(notUpgraded).get("stage"));
        assertEquals("the device's firmware is not in conformity with expectations", taskRow(notUpgraded).get("reason"));

        // File id 0 matches no delivery file, so the firmware comparison cannot run and the task
        // fails with its own reason.
        long noFile = task("SN-FWOLD", 0, "download", "delivery_upgrade_file", "executing", now());
        report(old, Cpe.mApply(noFile, 1));
        assertEquals("failed", taskRow(noFile).get("stage"));
        assertEquals("can not find DeliverFile in MApply", taskRow(noFile).get("reason"));
    }

    @Test
    public void failedApplyOfConfigurationStaysFailed() throws Exception {
        Cpe cpe = cpe("SN-CFGFAIL", "1.0");
        long id = task("SN-CFGFAIL", deliveryFile("{}"), "download", "delivery_configuration", "executing", now());

        // An MApply status of 0 fails a configuration task with the device-side reason.
        report(cpe, Cpe.mApply(id, 0));
        assertEquals("failed", taskRow(id).get("stage"));
        assertEquals("device failed when applying", taskRow(id).get("reason"));
    }
}
