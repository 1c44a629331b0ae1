/*
 * Submits and enables two jobs, the single-account spec and the sample spec with its group, and
 * runs them through a Controller on port 14892 with timos_migration on. It then checks the batch
 * statuses and that balance groups 4001 and 4002 reach pin12. Last, it checks the connection
 * manager calls the Controller wrote to its log.
 */
package com.portal.amt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

/**
 * With Timos migration every batch, and every group, moves inside a source transaction of the
 * connection manager with pre-commit and post-commit requests around the database commit.
 */
public class TimosMigrationTest {
    @Test
    public void jobsOfSingleAccountsAndOfGroupsMigrate() throws Exception {
        // The replacements come in pairs: the first turns Timos migration on, and the second moves
        // the Controller's port to 14892.
        Amt amt = new Amt("timos", "timos_migration=false", "timos_migration=true", "14890", "14892");
        amt.sql("pin11", PinAmtTest.ACCOUNTS + "INSERT INTO balance_group_t VALUES (1, 4001, 1001);\n"
                + "INSERT INTO balance_group_t VALUES (1, 4002, 2001);\n"
                + "INSERT INTO uniqueness_t VALUES (1, 5002, 2002, 'g2');");
        amt.pinAmt("-e", amt.pinAmt("-s", PinAmtTest.singleAccountsSpec()).jobId());
        amt.pinAmt("-e", amt.pinAmt("-s", Amt.BASE + "/pin_home/apps/amt/account_search.spec").jobId());
        String log;
        try {
            assertEquals(amt.output, 100, amt.pinAmt("-c", "start").status);
            // The log path has to be asked for while the Controller is still running, because
            // controllerLog() queries it over its port.
            log = amt.controllerLog(14892);
            // JOB_STATUS yields 3 only once both jobs have status 3, since it gives -1 while their
            // statuses differ.
            ControllerTest.awaitJobStatus(amt, 3, 4);
        } finally {
            amt.pinAmt("-c", "stop");
        }
        // The single-account batches end with status 3 and no group status, while the group
        // batches also carry group status 5.
        assertTrue(amt.sql("pin11", "SELECT a.status, a.group_status FROM job_batch_amt_t a, job_batch_t b "
                + "WHERE a.obj_id0 = b.poid_id0 ORDER BY b.job_obj_id0, b.batch_num;").contains("3\n3\n3                   5\n3                   5\n"));
        assertTrue(amt.sql("pin12", "SELECT poid_id0 FROM balance_group_t ORDER BY 1;").contains("4001\n4002\n2 rows"));
        String logged = new String(Files.readAllBytes(Paths.get(log)));
        assertTrue(logged.contains("PCM_OP_LOCK_OBJ output flist :\n0 PIN_FLD_POID POID [0] 0.0.0.1 /reservation_list 4001 0"));
        assertTrue(logged.contains("PCM_OP_SYNC_PRE_COMMIT to dirServTimos output flist"));
        assertTrue(logged.contains("PCM_OP_SYNC_POST_COMMIT to destTimos output flist"));
        // This line has to come from the Monitor's group check, which shows that the group batches
        // were finished there.
        assertTrue("group finished by the Monitor", logged.contains("checkJobGroupStatus() : PCM_OP_TRANS_OPEN output flist"));
    }
}
