/*
 * Runs pin_amt and pin_amt_test as separate processes through Amt, each test on its own freshly
 * created database. Each test checks the exit status, the printed output and the rows left in the
 * pin11 and pin12 instances. Most tests start from database(), which loads the shared ACCOUNTS
 * rows, and submit the spec from singleAccountsSpec(). They then read the job id back with jobId()
 * and drive one more pin_amt action on that job.
 */
package com.portal.amt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** pin_amt and pin_amt_test as a user runs them, on the database stand-in. */
public class PinAmtTest {
    /** Active accounts 1001-1003, closed 1004, and a group of 2001 with members 2002 and 2003. */
    static final String ACCOUNTS =
            "INSERT INTO account_t (poid_db, poid_id0) VALUES (1, 1001);\n"
            + "INSERT INTO account_t (poid_db, poid_id0) VALUES (1, 1002);\n"
            + "INSERT INTO account_t (poid_db, poid_id0) VALUES (1, 1003);\n"
            + "INSERT INTO account_t (poid_db, poid_id0, status) VALUES (1, 1004, 10103);\n"
            + "INSERT INTO account_t (poid_db, poid_id0) VALUES (1, 2001);\n"
            + "INSERT INTO account_t (poid_db, poid_id0) VALUES (1, 2002);\n"
            + "INSERT INTO account_t (poid_db, poid_id0) VALUES (1, 2003);\n"
            + "INSERT INTO group_t VALUES (1, 3001, 2001);\n"
            + "INSERT INTO group_billing_members_t VALUES (3001, 0, 2002);\n"
            + "INSERT INTO group_billing_members_t VALUES (3001, 1, 2003);\n"
            + "INSERT INTO uniqueness_t VALUES (1, 5001, 1001, 'a1');\n";


    /**
     * The name picks a separate directory under target, so tests never share rows. The accounts
     * are loaded only into pin11.
     */
    static Amt database(String name) throws Exception {
        Amt amt = new Amt(name);
        amt.sql("pin11", ACCOUNTS);
        return amt;
    }

    /**
     * Of the ACCOUNTS rows, account_status=Active leaves out the closed 1004. With the groups also
     * left out, 1001-1003 remain, and batch_size=2 splits them into batch 1 (1001, 1002) and batch
     * 2 (1003).
     */
    static String singleAccountsSpec() throws Exception {
        // no migration_mode: account groups are excluded
        return Amt.spec("src_database=0.0.0.1", "dest_database=0.0.0.2", "batch_size=2", "account_status=Active");
    }

    @Test
    public void usageMissingActionAndMissingConfiguration() throws Exception {
        Amt amt = new Amt("usage");
        assertEquals(0, amt.pinAmt("-h").status);
        assertTrue(amt.output.contains("usage: pin_amt"));
        assertEquals(212, amt.pinAmt().status);
        assertTrue(amt.output.contains("one of the options"));
        // Unlike pinAmt(), no -f is passed here, so the script has to find Infranet.properties
        // from PIN_HOME, which points nowhere.
        assertEquals(213, amt.run(null, "/usr/bin/env", "PIN_HOME=/nonexistent", Amt.BASE + "/bin/pin_amt", "-c", "status").status);
        assertTrue(amt.output.contains("Infranet.properties does not exist"));
    }

    @Test
    public void compileAndExecuteSearchSpec() throws Exception {
        Amt amt = database("compile");
        // -c only prints the compiled SELECT, while -e below runs it and lists the accounts it
        // selects.
        amt.run(null, "bin/pin_amt_test", "-c", Amt.BASE + "/pin_home/apps/amt/account_search.spec");
        assertEquals(0, amt.status);
        assertTrue(amt.output.contains("account search SELECT statement:\n-- acct_search_select: default"));
        amt.run(null, "bin/pin_amt_test", "-e", singleAccountsSpec());
        assertTrue(amt.output, amt.output.endsWith("list of Infranet accounts selected:\n1001\n1002\n1003\n"));

        // custom fragments of one line each, the last one at the end of the file
        String pinHome = new File(amt.mConfig).getParent() + "/pin_home";
        File custom = new File(pinHome + "/apps/amt/com/portal/amt/custom_account_search.properties");
        custom.getParentFile().mkdirs();
        // Each value ends in a properties-file "\n" escape, and cust_below_1003 adds a condition
        // that should drop 1003 from the list.
        Files.write(custom.toPath(), "cust_header=-- custom: \\n\ncust_below_1003=AND a.poid_id0 < 1003 \\n\n".getBytes());
        // PIN_HOME is moved so that the custom file is picked up, and -f is given by hand because
        // run() does not add it the way pinAmt() does.
        amt.run(null, "/usr/bin/env", "PIN_HOME=" + pinHome, Amt.BASE + "/bin/pin_amt_test", "-f", amt.mConfig, "-e", singleAccountsSpec());
        assertTrue(amt.output, amt.output.endsWith("list of Infranet accounts selected:\n1001\n1002\n"));
    }

    @Test
    public void submitSingleAccountsInBatches() throws Exception {
        Amt amt = database("submit");
        String spec = singleAccountsSpec();
        assertEquals(amt.output, 106, amt.pinAmt("-s", spec).status);
        String job = amt.jobId();
        // The job row keeps the spec's source, destination and batch size, with status 0 right
        // after submission.
        assertTrue(amt.sql("pin11", "SELECT src_database, dest_database, batch_size, status FROM job_amt_t WHERE obj_id0 = " + job + ";")
                .contains("0.0.0.1             0.0.0.2             2                   0"));
        assertTrue(amt.sql("pin11", "SELECT b.batch_num, b.account_cnt, a.batch_type FROM job_batch_t b, job_batch_amt_t a "
                + "WHERE a.obj_id0 = b.poid_id0 AND b.job_obj_id0 = " + job + " ORDER BY 1;")
                .contains("1                   2                   1\n2                   1                   1\n2 rows"));
        // The batch-to-account rows are written in both instances, with the same accounts and
        // batch numbers.
        for (String instance : new String[] {"pin11", "pin12"}) {
            assertTrue(amt.sql(instance, "SELECT account_obj_id0, batch_num FROM job_batch_accounts_t ORDER BY 1;")
                    .contains("1001                1\n1002                1\n1003                2\n3 rows"));
        }
        assertEquals("accounts already submitted", 215, amt.pinAmt("-s", spec).status);
        assertEquals(206, amt.pinAmt("-s", Amt.spec("src_database=0.0.0.1", "dest_database=0.0.0.3", "batch_size=2",
                "migration_mode=ExcludeAccountGroup")).status);
        assertTrue(amt.output.contains("dest_database=0.0.0.3 not defined"));
    }

    @Test
    public void submitAccountGroupsInGroupBatches() throws Exception {
        Amt amt = database("groups");
        // The sample spec includes the group of 2001, so besides the two single batches there are
        // group batches of type 2.
        assertEquals(amt.output, 106, amt.pinAmt("-s", Amt.BASE + "/pin_home/apps/amt/account_search.spec").status);
        String batches = amt.sql("pin11", "SELECT a.batch_type, a.group_id, a.group_status, b.account_cnt "
                + "FROM job_batch_amt_t a, job_batch_t b WHERE a.obj_id0 = b.poid_id0 ORDER BY b.batch_num;");
        assertTrue(batches, batches.contains("1                   0                                       2\n"
                + "1                   0                                       1\n"
                + "2                   1                   1                   2\n"
                + "2                   2                   1                   1\n"));
        // The group's three accounts, 2001-2003, fill batches 3 and 4 with 2 and 1 accounts.
        assertTrue(amt.sql("pin12", "SELECT account_obj_id0 FROM job_batch_accounts_t WHERE batch_num > 2 ORDER BY 1;")
                .contains("2001\n2002\n2003\n"));
        assertEquals(amt.output, 215, amt.pinAmt("-s", Amt.BASE + "/pin_home/apps/amt/account_search.spec").status);
    }

    @Test
    public void deleteJob() throws Exception {
        Amt amt = database("delete");
        String job = amt.pinAmt("-s", singleAccountsSpec()).jobId();
        // Batch 1 is marked with status 3, and account 1001 loses its poid_db at the source, so
        // that the job looks partly migrated before it is deleted.
        amt.sql("pin11", "UPDATE job_batch_amt_t SET status = 3 WHERE obj_id0 IN (SELECT poid_id0 FROM job_batch_t WHERE batch_num = 1);\n"
                + "UPDATE account_t SET poid_db = NULL WHERE poid_id0 = 1001;");
        assertEquals(amt.output, 107, amt.pinAmt("-d", job).status);
        assertTrue(amt.output.contains("deleted account data for batch"));
        // pin12's batch accounts are counted through pin11 as pin12.job_batch_accounts_t. The
        // pattern requires six zero counts in a row, so every job table is emptied in both
        // instances.
        assertTrue(amt.sql("pin11", "SELECT count(*) FROM job_t;\nSELECT count(*) FROM job_amt_t;\nSELECT count(*) FROM job_batch_t;\n"
                + "SELECT count(*) FROM job_batch_amt_t;\nSELECT count(*) FROM job_batch_accounts_t;\n"
                + "SELECT count(*) FROM pin12.job_batch_accounts_t;").matches("(?s)(COUNT\\(\\*\\)\n0\n1 rows selected.\n){6}"));
        assertFalse("the migrated account is dropped at the source",
                amt.sql("pin11", "SELECT poid_id0 FROM account_t ORDER BY 1;").contains("1001"));
        // Deleting a job that is already gone gives 207.
        assertEquals(207, amt.pinAmt("-d", job).status);
    }

    @Test
    public void enableJobAndFailedBatch() throws Exception {
        Amt amt = database("enable");
        String job = amt.pinAmt("-s", singleAccountsSpec()).jobId();
        assertEquals(109, amt.pinAmt("-e", job).status);
        // Enabling moves the job from status 0 to 1.
        assertTrue(amt.sql("pin11", "SELECT status FROM job_amt_t;").contains("STATUS\n1\n"));
        assertEquals("batch not failed", 207, amt.pinAmt("-b", job + ":1").status);
        // Job and batch 1 are set to status 4 by hand, so that -b has a failed batch to reset.
        amt.sql("pin11", "UPDATE job_amt_t SET status = 4;\n"
                + "UPDATE job_batch_amt_t SET status = 4 WHERE obj_id0 IN (SELECT poid_id0 FROM job_batch_t WHERE batch_num = 1);");
        // The argument is job:batch. Resetting the batch puts it back to status 1 and the job to
        // status 0, as the next query checks.
        assertEquals(111, amt.pinAmt("-b", job + ":1").status);
        assertTrue(amt.sql("pin11", "SELECT a.status FROM job_batch_amt_t a, job_batch_t b WHERE a.obj_id0 = b.poid_id0 AND b.batch_num = 1;\n"
                + "SELECT status FROM job_amt_t;").contains("STATUS\n1\n1 rows selected.\nSTATUS\n0\n"));
        // An unknown job id such as 123 gives 207.
        assertEquals(207, amt.pinAmt("-e", "123").status);
    }

    @Test
    public void purgeInstance() throws Exception {
        Amt amt = database("purge");
        amt.pinAmt("-s", singleAccountsSpec());
        assertEquals(108, amt.pinAmt("-p", "0.0.0.2").status);
        assertTrue(amt.sql("pin12", "SELECT count(*) FROM job_batch_accounts_t;").contains("COUNT(*)\n0\n"));
        assertTrue(amt.sql("pin11", "SELECT count(*) FROM job_batch_accounts_t;").contains("COUNT(*)\n3\n"));
    }

    @Test
    public void jobBatchesReport() throws Exception {
        Amt amt = database("report");
        String job = amt.pinAmt("-s", singleAccountsSpec()).jobId();
        // The report asks for the job id on standard input, so the id is piped in followed by a
        // newline. Piped input is not echoed, so the prompt runs straight into the column header.
        amt.run(job + "\n", "bin/pin_amt", "-r", "job_batches");
        assertEquals(amt.output, 110, amt.status);
        assertTrue(amt.output, amt.output.startsWith("Job id:  BATCH_NUM"));
        assertTrue(amt.output, amt.output.contains("\n1                   1                   1                   0                   2\n"
                + "2                   1                   1                   0                   1\n2 rows selected."));
        // An unknown report name gives 211.
        assertEquals(211, amt.pinAmt("-r", "no_such_report").status);
    }
}
