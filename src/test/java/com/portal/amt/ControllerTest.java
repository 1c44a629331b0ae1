package com.portal.amt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * pin_amt -c spawns the Controller, whose Workers migrate a submitted job and whose Monitor
 * (a pass each 100 seconds) finishes it; a batch whose mover fails is run again after -b, -e.
 */
public class ControllerTest {
    /** The status of the jobs while they all have the same one, else -1. */
    static final String JOB_STATUS =
            "SELECT CASE WHEN min(status) = max(status) THEN min(status) ELSE -1 END status FROM job_amt_t;";

    /**
     * Polls the job's status every 5 seconds until it is the expected one, for at most the given
     * number of Monitor passes; returns the statuses seen on the way.
     */
    static String awaitJobStatus(Amt amt, int status, int passes) throws Exception {
        String seen = "";
        for (int i = 0; i < passes * 20; i++) {
            String now = amt.sql("pin11", JOB_STATUS).replaceAll("(?s)STATUS\n(\\d+)\n.*", "$1");
            seen = seen.endsWith(" " + now) ? seen : seen + " " + now;
            if (now.equals(Integer.toString(status))) {
                return seen;
            }
            Thread.sleep(5000);
        }
        throw new AssertionError("job status " + status + " not reached; seen:" + seen);
    }

    @Test
    public void controllerWithoutItsPortExits() throws Exception {
        Amt amt = new Amt("port-taken", "14890", "14894");
        try (java.net.ServerSocket taken = new java.net.ServerSocket(14894)) {
            assertEquals(214, amt.java("com.portal.amt.Controller", amt.mConfig, "1").status);
        }
    }

    @Test
    public void controllerMigratesJobsAndRetriesFailedBatch() throws Exception {
        Amt amt = PinAmtTest.database("controller with blanks"); // in the configuration file's path
        // account 1003 is already at the destination, so the mover fails on batch 2
        amt.sql("pin12", "INSERT INTO account_t (poid_db, poid_id0) VALUES (2, 1003);");
        String job = amt.pinAmt("-s", Amt.BASE + "/pin_home/apps/amt/account_search.spec").jobId();
        amt.pinAmt("-e", job);
        String log = null;
        try {
            assertEquals(amt.output, 100, amt.pinAmt("-c", "start").status);
            assertEquals(200, amt.pinAmt("-c", "start").status);
            assertEquals(104, amt.pinAmt("-c", "status").status);
            assertEquals(102, amt.pinAmt("-c", "pause").status);
            assertEquals(103, amt.pinAmt("-c", "continue").status);
            assertEquals(202, amt.pinAmt("-a", "9", "-c", "status").status);

            log = amt.controllerLog(14890);
            amt.pinAmt("-c", "log");
            Thread.sleep(2000);
            assertEquals("xterm follows the log", 0, amt.run(null, "/usr/bin/pgrep", "-f", "tail -f " + log).status);
            amt.run(null, "/usr/bin/pkill", "-f", "xterm -sb -sl 500 -title " + new java.io.File(log).getName());

            awaitJobStatus(amt, 4, 4);
            String batches = amt.sql("pin11", "SELECT a.status, a.group_status, b.failure FROM job_batch_amt_t a, job_batch_t b "
                    + "WHERE a.obj_id0 = b.poid_id0 ORDER BY b.batch_num;");
            assertTrue(batches, batches.matches("(?s).*\n3 *\n4 .*ACCOUNT_T.*\n3 +5 *\n3 +5 *\n.*"));
            assertTrue(amt.sql("pin12", "SELECT poid_id0, poid_db FROM account_t ORDER BY 1;").contains(
                    "1001                2\n1002                2\n1003                2\n2001                2\n"
                    + "2002                2\n2003                2\n"));
            assertTrue(amt.sql("pin11", "SELECT poid_id0 FROM account_t WHERE poid_db IS NULL ORDER BY 1;\n"
                    + "SELECT poid_db FROM uniqueness_t;").contains("1001\n1002\n2001\n2002\n2003\n5 rows selected.\nPOID_DB\n2\n"));

            // enabled again with no pending batch, the job is taken off the queue and fails again
            assertEquals(109, amt.pinAmt("-e", job).status);
            assertTrue(awaitJobStatus(amt, 4, 3).startsWith(" 1"));

            amt.sql("pin12", "DELETE FROM account_t WHERE poid_id0 = 1003;");
            assertEquals(111, amt.pinAmt("-b", job + ":2").status);
            assertEquals(109, amt.pinAmt("-e", job).status);
            awaitJobStatus(amt, 3, 4);
            assertTrue(amt.sql("pin11", "SELECT poid_db FROM account_t WHERE poid_id0 = 1003;\n"
                    + "SELECT count(*) FROM job_t WHERE process_end_t >= process_start_t AND processing_time >= 0;")
                    .contains("POID_DB\n\n1 rows selected.\nCOUNT(*)\n1\n"));
        } finally {
            assertEquals(101, amt.pinAmt("-c", "stop").status);
        }
        assertEquals(105, amt.pinAmt("-c", "status").status);
        String logged = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(log)));
        assertTrue("priority 6 logs INFO but not DEBUG", logged.contains(" - INFO :: ") && !logged.contains(" - DEBUG :: "));
    }
}
