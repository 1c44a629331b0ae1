/*
 * Hands out account batches of waiting jobs to worker threads, one at a time, over a single
 * database connection. The constructor prepares every statement. getNextJobBatch keeps a current
 * job in its fields and asks getNextBatch for that job's lowest-numbered pending batch. When none
 * is left, it calls getNextJob to claim the lowest job id with status 7 and tries once more. Each
 * claim updates the rows and commits, which ends the FOR UPDATE locks. The current job and batch
 * fields are shared by all callers and copied into each returned AccountBatch.
 */
package com.portal.amt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AmtQueue {
    
    /**
     * Supplies the migration flag and resolves the job's database names into instances for each
     * returned batch.
     */
    private AmtConfig mConfig = null;
    /**
     * Marks "no current job or batch"; getNextJobBatch tests mJobId against it to decide whether a
     * job must be claimed first.
     */
    static final int ID_INVALID = -1;
    
    private Connection conn = null;
    private PreparedStatement jobSelectStmt = null;
    private PreparedStatement batchCntSelectStmt = null;    
    private PreparedStatement jobStartUpdateStateStmt = null;
    private PreparedStatement jobStartUpdateTimeStmt = null;
    private PreparedStatement batchSelectStmt = null;
    private PreparedStatement batchUpdateStateStmt = null;
    private PreparedStatement batchUpdateInfoStmt = null;
    
    /**
     * The job being drained stays set across calls until its batches run out, so consecutive calls
     * return batches of the same job.
     */
    private long    mJobId = ID_INVALID;
    private long    mJobBatchId = ID_INVALID;
    private int     mBatchNum = ID_INVALID;
    private int     mBatchType = ID_INVALID;
    private int     mGroupId = ID_INVALID;
    /**
     * Pending batches counted when the job was claimed, and how many this object has handed out
     * since; for a job with 3 pending batches, successive claims log 1 of 3, 2 of 3, 3 of 3.
     */
    private int     mTotalBatchCnt = 0;
    private int     mCurrentBatchCnt = 0;

    /**
     * Database names read from the claimed job, resolved through the config when a batch is
     * returned.
     */
    private String mSrcDatabase = null;    
    private String mDestDatabase = null;
    
    /**
     * Decides which status a claimed batch is given in getNextBatch.
     */
    private boolean mIsTimosMigrationEnabled = false;

    
    public AmtQueue(AmtConfig config) {
        
        mConfig = config;
        mIsTimosMigrationEnabled = config.getTimosMigration();
        
        // A failure while connecting or preparing is only logged; the constructor still returns
        // normally.
        try {
            // Connect to the default database instance.
            MultidbInstance dfltMultidbInstance = config.getPrimaryMultidbInstance();
            
            // Connect to the default database
            conn = DbConnect.getConnection(dfltMultidbInstance.mUserName, 
                    dfltMultidbInstance.mUserPassword, dfltMultidbInstance.mInstanceName);

            // Create sql string for job selection.
            jobSelectStmt = conn.prepareStatement("SELECT " +
                                    "obj_id0, " +
                                    "src_database, " + 
                                    "dest_database "+ 
                                    "FROM job_amt_t " +
                                    "WHERE " +
                                    "obj_id0 = (" +
                                        "SELECT min(a.obj_id0) " +
                                        "FROM job_amt_t a, job_t b " +
                                        "WHERE a.obj_id0 = b.poid_id0 " +
                                        "AND a.status = 7) " +
                                    "FOR UPDATE");
            
            // Create sql string for batch count selection.
            batchCntSelectStmt = conn.prepareStatement(
                                    "SELECT count(*) batch_cnt " +
                                    "FROM job_batch_t a, job_batch_amt_t b " +
                                    "WHERE a.job_obj_id0 = ? " +
                                    "AND b.status = 1 " +
                                    "AND a.poid_id0 = b.obj_id0");

            // Create sql string for job status update.
            jobStartUpdateStateStmt = conn.prepareStatement(
                                    "UPDATE job_amt_t " +
                                    "SET status = ? " +
                                    "WHERE obj_id0 = ?");
            
            // Create sql string for job time update.
            jobStartUpdateTimeStmt = conn.prepareStatement(
                                    "UPDATE job_t " +
                                    "SET process_start_t = ? " +
                                    "WHERE poid_id0 = ?");
            
            // Create sql string for batch selection.
            batchSelectStmt = conn.prepareStatement(
                                    "SELECT a.poid_id0, a.batch_num, b.batch_type, b.group_id " +
                                    "FROM job_batch_t a, job_batch_amt_t b " +
                                    "WHERE a.batch_num = (SELECT min(batch_num) " +
                                        "FROM job_batch_t c, job_batch_amt_t d " +
                                        "WHERE d.status = 1 AND c.job_obj_id0 = ? " +
                                        "AND c.poid_id0 = d.obj_id0) AND " +
                                    "a.job_obj_id0 = ? " +
                                    "AND a.poid_id0 = b.obj_id0 " +
                                    "for UPDATE");
            
            // Create sql string for batch status update.
            batchUpdateStateStmt = conn.prepareStatement(
                                    "UPDATE job_batch_amt_t " +
                                    "SET status = ? " +
                                    "WHERE obj_id0 =  " + 
                                        "(SELECT poid_id0 FROM job_batch_t WHERE batch_num = ? AND job_obj_id0 = ?) ");
                
            // Create sql string for batch start time and process name update.
            batchUpdateInfoStmt = conn.prepareStatement(
                    
                                    "UPDATE job_batch_t " +
                                    "SET process_start_t = ?, " + 
                                    "process_name = ? " +
                                    "WHERE batch_num = ? " +
                                    "AND job_obj_id0 = ? ");


        }
        catch(SQLException e) {
            SystemLog.sysLog(SystemLog.LOG_EMERG, "exception: " + e);
            e.printStackTrace(SystemLog.logPrintStream);
        }
    }

    /**
     * Synchronized because all callers share one connection and the current-job fields; the
     * caller's id is logged and stored as the batch's process name.
     */
    public synchronized AccountBatch getNextJobBatch(int id) throws NoBatchException {
        
        AccountBatch batch = new AccountBatch();
        try {
            // Get next job to be processed
            if (mJobId == ID_INVALID) {
                // Runs only on the first call or after the queue ran dry; otherwise the current
                // job is reused.
                getNextJob();
            }
            SystemLog.sysLog(SystemLog.LOG_INFO, "INFO :: AmtQueue " + id + " :: " +
                    "getNextJobBatch(): mJobId = " + mJobId );
            // Get next batch from retrieved job
            try {
                getNextBatch(id);
            }
            catch (NoBatchException e) {
                // The current job has no pending batch left, so the next job is claimed and the
                // lookup retried once; if that job also has none, the second NoBatchException goes
                // straight to the caller, and a later call starts from the new job.
                getNextJob();
                getNextBatch(id);
            }

        }
        catch (NoJobException e) {
            // No job with status 7 remains; mJobId is now ID_INVALID, so the next call looks for a
            // job again.
            throw new NoBatchException();
        }
        catch (SQLException e) {
            // Undo the status updates not yet committed and release their locks
            try {
                conn.rollback();
            }
            catch (SQLException rollbackExcp) {
                SystemLog.sysLog(SystemLog.LOG_EMERG, "exception: " + rollbackExcp);
            }
            // SQL failures reach the caller in the same way as an empty queue.
            throw new NoBatchException();
        }

        // The fields are copied while the lock is still held, so later calls cannot change the
        // returned batch.
        batch.mJobId = mJobId;
        batch.mJobBatchId = mJobBatchId;
        batch.mBatchNum = mBatchNum;
        batch.mBatchType = mBatchType;
        batch.mGroupId = mGroupId;
        batch.mTotalBatchCnt = mTotalBatchCnt;
        batch.mCurrentBatchCnt = mCurrentBatchCnt;

        // Get instances to be used to process this batch.
        batch.srcMultidbInstance = mConfig.getMultidbInstance(mSrcDatabase);
        batch.destMultidbInstance = mConfig.getMultidbInstance(mDestDatabase);

        return batch;
    }

    private void getNextBatch(int id) throws NoBatchException, SQLException {

        // The job id fills both the subquery, which finds the lowest batch_num still at status 1
        // for this job, and the outer query, which reads and locks that batch's row.
        batchSelectStmt.setLong(1, mJobId);
        batchSelectStmt.setLong(2, mJobId);
        ResultSet rs = batchSelectStmt.executeQuery();
        
    	if(rs.next()) {
            mJobBatchId = rs.getLong(1);
            mBatchNum = rs.getInt(2);
            mBatchType = rs.getInt(3);
            // Only batches of type 2 carry a group id.
            if (mBatchType == AccountBatchConstants.GROUP_TYPE) {
                mGroupId = rs.getInt(4);
            }
            else {
                mGroupId = ID_INVALID;
            }
    		// Incremented only by claims made through this object.
    		mCurrentBatchCnt++;

            // Update batch status.
            if (mIsTimosMigrationEnabled) {
                // With migration enabled, the batch is set to TAMM_PRE_MIGRATION instead of
                // IN_PROGRESS.
                batchUpdateStateStmt.setInt(1, AccountBatchConstants.TAMM_PRE_MIGRATION);
            } else {
                batchUpdateStateStmt.setInt(1, AccountBatchConstants.IN_PROGRESS);
            }
            // The batch is found again by batch_num and job id through job_batch_t, matching the
            // row selected above.
            batchUpdateStateStmt.setInt(2, mBatchNum);
            batchUpdateStateStmt.setLong(3, mJobId);
            batchUpdateStateStmt.executeUpdate();

            // Update start time and process name.
            long startTime = System.currentTimeMillis();
            // The start time is stored in seconds, not milliseconds: 1,234,567,890,123 ms is
            // written as 1,234,567,890.
            batchUpdateInfoStmt.setLong(1, startTime/1000);
            // The caller's id serves as the process name.
            batchUpdateInfoStmt.setInt(2, id);
            batchUpdateInfoStmt.setInt(3, mBatchNum);
            batchUpdateInfoStmt.setLong(4, mJobId);
            batchUpdateInfoStmt.executeUpdate(); 

            // Commit statements above.
            conn.commit();
            
    		SystemLog.sysLog(SystemLog.LOG_INFO, "INFO :: AmtQueue " + id + " :: " +
                    "getNextBatch(): mBatchNum = " + mBatchNum + ", " +
                    "mTotalBAtchCnt = " + mTotalBatchCnt + ", " +
                    "mCurrentBatchCnt = " + mCurrentBatchCnt);
            
            if (mIsTimosMigrationEnabled) {
                SystemLog.sysLog(SystemLog.LOG_INFO, "INFO :: AmtQueue " + id + " :: " + 
                        "getNextBatch(): AMM job batch state : " + "TAMM_PRE_MIGRATION");
            } else {
                SystemLog.sysLog(SystemLog.LOG_INFO, "INFO :: AmtQueue " + id + " :: " + 
                    "getNextBatch(): AMM job batch state : " + "IN_PROGRESS");
            }

    	}
        else {
            // Clearing the batch fields and throwing tells getNextJobBatch to move on to the next
            // job.
            mJobBatchId = ID_INVALID;
            mBatchNum = ID_INVALID;
            throw new NoBatchException();
    	}
    }

    private void getNextJob() throws NoJobException, SQLException {

		long startTime = 0;
		ResultSet rs;

		// Get next job id.
		rs = jobSelectStmt.executeQuery();
    	// The lowest job id with status 7 is read, and its row stays locked until the commit
    	// below.
    	if(rs.next()) {
            mJobId = rs.getLong(1);
            mSrcDatabase = rs.getString(2);
            mDestDatabase = rs.getString(3);

            // Get total batch count.
            batchCntSelectStmt.setLong(1, mJobId);
            ResultSet rs1 = batchCntSelectStmt.executeQuery();
            if (rs1.next()) {
                // count(*) returns one row even when the count is zero, so a job with no pending
                // batches gets a total of 0, and its first batch lookup fails at once.
                mTotalBatchCnt = rs1.getInt(1);
                mCurrentBatchCnt = 0;
            }

            // The job goes to status 2 even without pending batches, so that it is not selected
            // again ahead of later jobs; the Monitor settles it by its batches.
            // Update job status
            jobStartUpdateStateStmt.setInt(1, JobConstants.IN_PROGRESS);
            jobStartUpdateStateStmt.setLong(2, mJobId);
            jobStartUpdateStateStmt.executeUpdate();

            // Update process_start_t.
            startTime = System.currentTimeMillis();
            // Stored in seconds, like the batch start time.
            jobStartUpdateTimeStmt.setLong(1, (startTime/1000));
            jobStartUpdateTimeStmt.setLong(2, mJobId);
            jobStartUpdateTimeStmt.executeUpdate();

            // Commit statements above.
            conn.commit();

    		SystemLog.sysLog(SystemLog.LOG_INFO, "INFO :: AmtQueue :: getNextJob(): mJobId = " + mJobId + ", " +
                    "mTotalBAtchCnt = " + mTotalBatchCnt + ", " + 
                    "mCurrentBatchCnt = " + mCurrentBatchCnt);
    	}
        else {
            // Leaves no current job, so the next getNextJobBatch call tries getNextJob first.
            mJobId = ID_INVALID;
            throw new NoJobException();
            
    	}
        
    }

    
}
