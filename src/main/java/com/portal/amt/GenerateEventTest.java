/*
 * JUnit test that builds Monitor messages for one job. The constructor redirects the log, connects
 * to the database, prepares a job-info query that joins job_amt_t with job_t on the job id and a
 * batch query on job_batch_t, and creates a Monitor; errors there are only printed.
 * testGenerateMsg passes both statements to generateMsg for four message names with job id 1 and
 * prints each resulting FList. It then closes the statements and the connection.
 */
package com.portal.amt;

import com.portal.pcm.FList;

import java.sql.Connection;
import java.sql.PreparedStatement;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Test cases for class com.portal.amt.Monitor
 *
 */
public class GenerateEventTest extends TestCase {
    private PreparedStatement   mJobInfoSelectStmt = null;
    private Connection          mDefaultConnection = null;
    private PreparedStatement   mJobBatchesSelectStmt = null;
    private Monitor             mMonitor = null;

    /**
     * The suite holds only testGenerateMsg.
     */
    public static Test suite() {
	TestSuite suite = new TestSuite();
	suite.addTest(new GenerateEventTest("testGenerateMsg"));
	return suite;
    }

    /**
     * Creates the test case and prepares the database statements.
     */
    public GenerateEventTest(String name) {
	super(name);

	try {
	    SystemLog.redirectLogOutput("./amt.log");

	    mDefaultConnection = DbConnect.getConnection("pin11",
		"DB_PASSWORD", "@PIN11");

	    // Both statements take the job id as their single parameter.
	    mJobInfoSelectStmt = mDefaultConnection.prepareStatement
		("SELECT a.src_database, a.dest_database, b.ack_event_cnt, b.process_start_t, b.process_end_t FROM job_amt_t a, job_t b WHERE b.poid_id0 = ? and b.poid_id0 = a.obj_id0");
	
	    mJobBatchesSelectStmt = mDefaultConnection.prepareStatement
		("SELECT poid_id0, poid_type FROM job_batch_t WHERE job_obj_id0=?");
			
	    mMonitor = new Monitor();
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Test case generateMsg() for internal test
     *
     */
    public void testGenerateMsg() {
	// Any exception from the four calls or from closing fails the test with the exception text.
	try {
	    long poid_id = 1L;
	    FList retFlist = null;

	    retFlist = mMonitor.generateMsg("HoldCDRProcessing",
		poid_id, mJobInfoSelectStmt, mJobBatchesSelectStmt);
	    System.out.println(" Monitor :: generateMsg : Flist is : " +
		retFlist.asString() );

	    retFlist = mMonitor.generateMsg("ResumeCDRProcessing",
		poid_id, mJobInfoSelectStmt, mJobBatchesSelectStmt);
	    System.out.println(" Monitor :: generateMsg : Flist is : " +
		retFlist.asString() );

	    retFlist = mMonitor.generateMsg("MigrateAcct",
		poid_id, mJobInfoSelectStmt, mJobBatchesSelectStmt);
	    System.out.println(" Monitor :: generateMsg : Flist is : " +
		retFlist.asString() );

	    retFlist = mMonitor.generateMsg("MigrateDestination",
		poid_id, mJobInfoSelectStmt, mJobBatchesSelectStmt);
	    System.out.println(" Monitor :: generateMsg : Flist is : " +
		retFlist.asString() );

	    // The statements and the connection are closed only here, after the last message.
	    mJobInfoSelectStmt.close();
	    mJobBatchesSelectStmt.close();
	    mDefaultConnection.close();
	}
	catch (Exception e) {
	    e.printStackTrace();
	    fail(e.toString());
	}
    }
}
