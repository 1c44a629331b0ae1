/*
 * Runs one job of single accounts through a Controller on port 14893, with TimesTen enabled and
 * target_pin_home pointed at the project's stubs folder. It then checks the node table tt1,
 * pin11's uniqueness table and the run_lpu log. A second configuration, whose node DSN is left
 * empty, must make pin_amt stop with 214 and name the missing parameter.
 */
package com.portal.amt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/**
 * With TimesTen every Worker unloads its batch's accounts from each node's cache, and the
 * Monitor drops the job's uniqueness entries and starts run_lpu once the job has finished.
 */
public class TimesTenTest {
    @Test
    public void migratedAccountsLeaveTheNodeCache() throws Exception {
        File lpuLog = new File(System.getenv().getOrDefault("TMPDIR", "/tmp"), "run_lpu.log");
        // Lines already in run_lpu.log are counted first, so that earlier runs do not matter. The
        // test then expects exactly one new line from this job.
        long lpuRuns = lpuLog.exists() ? Files.readAllLines(lpuLog.toPath()).size() : 0;
        Amt amt = new Amt("timesten", "timesten_enabled=false", "timesten_enabled=true", "14890", "14893",
                "target_pin_home=stubs", "target_pin_home=" + Amt.BASE + "/stubs");
        amt.sql("pin11", PinAmtTest.ACCOUNTS);
        // Of the cached accounts, 1001 and 1003 belong to the job, while 9999 is in no job and has
        // to stay.
        amt.sql("tt1", "INSERT INTO account_t VALUES (1, 1001);\nINSERT INTO account_t VALUES (1, 1003);\n"
                + "INSERT INTO account_t VALUES (1, 9999);");
        String job = amt.pinAmt("-s", PinAmtTest.singleAccountsSpec()).jobId();
        amt.pinAmt("-e", job);
        try {
            assertEquals(amt.output, 100, amt.pinAmt("-c", "start").status);
            ControllerTest.awaitJobStatus(amt, 3, 4);
        } finally {
            amt.pinAmt("-c", "stop");
        }
        assertTrue(amt.sql("tt1", "SELECT poid_id0 FROM account_t;").contains("POID_ID0\n9999\n1 rows"));
        assertTrue(amt.sql("pin11", "SELECT count(*) FROM uniqueness_t;").contains("COUNT(*)\n0\n"));
        // This gives run_lpu, which is started once the job has finished, a moment to write its
        // line.
        Thread.sleep(1000);
        assertEquals(lpuRuns + 1, Files.readAllLines(lpuLog.toPath()).size());

        Amt incomplete = new Amt("timesten-incomplete", "timesten_enabled=false", "timesten_enabled=true",
                "timesten_node_1_dsn=tt1", "timesten_node_1_dsn=");
        assertEquals(214, incomplete.pinAmt("-c", "status").status);
        assertTrue(incomplete.output.contains("parameter timesten_node_1_dsn is not defined."));
    }
}
