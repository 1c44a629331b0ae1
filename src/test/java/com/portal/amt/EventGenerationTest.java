package com.portal.amt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * With event generation the Monitor holds the job through the connection manager, lets the
 * Workers migrate it, publishes the migrate and resume events, counts their acknowledgements
 * and recycles the held records before the job finishes. A failed job frees its slot.
 */
public class EventGenerationTest {
    @Test
    public void jobRunsThroughHoldMigrateResumeHandshake() throws Exception {
        Amt amt = new Amt("events", "controller_1_event_generation=false", "controller_1_event_generation=true",
                "14890", "14891", "controller_1_concurrent_job_number=2", "controller_1_concurrent_job_number=1");
        amt.sql("pin11", PinAmtTest.ACCOUNTS);
        // the first job takes the only slot and fails, its account being at the destination already
        amt.sql("pin12", "INSERT INTO account_t (poid_db, poid_id0) VALUES (2, 1004);");
        String failing = amt.pinAmt("-s", Amt.spec("src_database=0.0.0.1", "dest_database=0.0.0.2", "batch_size=2",
                "poid_list=1004")).jobId();
        amt.pinAmt("-e", failing);
        String job = amt.pinAmt("-s", PinAmtTest.singleAccountsSpec()).jobId();
        amt.pinAmt("-e", job);
        try {
            assertEquals(amt.output, 100, amt.pinAmt("-c", "start").status);
            for (int i = 0; i < 120 && !amt.sql("pin11", "SELECT status FROM job_amt_t WHERE obj_id0 = " + failing + ";")
                    .contains("STATUS\n4\n"); i++) {
                Thread.sleep(5000);
            }
            assertEquals(107, amt.pinAmt("-d", failing).status);
            // hold acknowledged 9, ready 7, migrating 2, migrate events out 10, resume requested
            // 13, resume acknowledged 12 until the recycle period has passed, finished 3
            String seen = ControllerTest.awaitJobStatus(amt, 3, 12);
            assertTrue(seen, seen.matches("( 1)?( 8)? 9( 7)?( 2)? 10( 11)? 13 12 3"));
            assertTrue(amt.sql("pin11", "SELECT ack_event_cnt FROM job_t WHERE process_end_t > process_start_t;\n"
                    + "SELECT count(*) FROM PUBLIC.amt_event_queue;").contains("ACK_EVENT_CNT\n3\n1 rows selected.\nCOUNT(*)\n0\n"));
            assertTrue(amt.sql("pin12", "SELECT poid_id0 FROM account_t ORDER BY 1;").contains("1001\n1002\n1003\n1004\n4 rows"));
        } finally {
            amt.pinAmt("-c", "stop");
        }
    }
}
