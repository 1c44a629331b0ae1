/*
 * Moves account-migration jobs through their states on a background thread that polls the job
 * tables every 100 seconds. The constructor prepares the SQL statements on one JDBC connection,
 * opens CM contexts and starts the thread. Each pass of run() admits waiting jobs, reads
 * acknowledgement events from a database queue, and then finishes groups and jobs. It then resumes
 * migrated jobs and recycles held records. Job state lives in job_amt_t and job_t, and batch and
 * group state in job_batch_amt_t. The prepared statements, the active-job counter and the Timos
 * transaction ids are fields that the helper methods share without locking.
 */
package com.portal.amt;

import com.portal.pcm.EBufException;
import com.portal.pcm.FList;
import com.portal.pcm.Poid;
import com.portal.pcm.PortalContext;
import com.portal.pcm.fields.FldAccountObj;
import com.portal.pcm.fields.FldAccounts;
import com.portal.pcm.fields.FldBatchNum;
import com.portal.pcm.fields.FldBatches;
import com.portal.pcm.fields.FldCount;
import com.portal.pcm.fields.FldCustomInfo;
import com.portal.pcm.fields.FldDestDatabase;
import com.portal.pcm.fields.FldEndT;
import com.portal.pcm.fields.FldEvent;
import com.portal.pcm.fields.FldJobObj;
import com.portal.pcm.fields.FldObject;
import com.portal.pcm.fields.FldOpcode;
import com.portal.pcm.fields.FldPoid;
import com.portal.pcm.fields.FldPoids;
import com.portal.pcm.fields.FldProgramName;
import com.portal.pcm.fields.FldRecycleKey;
import com.portal.pcm.fields.FldSrcDatabase;
import com.portal.pcm.fields.FldStartT;
import com.portal.pcm.fields.FldStatus;
import com.portal.pcm.fields.FldString;
import com.portal.pcm.fields.FldSysDescr;
import com.portal.pcm.fields.FldTransId;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

import oracle.jdbc.OracleCallableStatement;

/**
 * Runs in one of two modes, chosen by the controller's event-generation flag. With the flag set,
 * each job is held, migrated and resumed by messages sent through the CM and by acknowledgements
 * read from a queue. Without it, jobs move from NOT_PROCESSED to READY in bulk and finish as soon
 * as all their batches are FINISHED.
 */
public class Monitor  extends Thread {
	
    //Connection
    private AmtConfig mConfig = null;
    /**
     * Every prepared statement below is bound to this connection, and the code commits and rolls
     * back on it explicitly. Updates issued by different helpers therefore stay in one unit until
     * the next commit or rollback.
     */
    private Connection mDefaultConnection = null;
	private Connection mAmtQueueConnection = null;
	private MultidbInstance mDefaultMultidbInstance = null;
    
    private String mControllerId;
    /**
     * The CM context for job-state writes, messages, notifications and recycling. It is created
     * only when event generation is on or the class list is not the literal string "NULL", so
     * every call that uses it depends on one of those settings.
     */
    private PortalContext mPortalCtx;
    
    // SQL statement preparation
    private PreparedStatement unprocessedJobSelectStmt = null;
    private PreparedStatement updateJobStateStmt = null;
    private PreparedStatement jobStartUpdateStmt = null;
    private PreparedStatement jobEndUpdateStmt = null;
    private PreparedStatement activeJobSelectStmt = null;
    private PreparedStatement jobBatchesSelectStmt = null;
    private PreparedStatement jobInfoSelectStmt = null;
	private PreparedStatement groupSelectStmt = null;
	private PreparedStatement unfinishedGroupBatchCntSelectStmt = null;
	private PreparedStatement batchCntSelectStmt = null;
	private PreparedStatement unfinishedBatchCntSelectStmt = null;
	private PreparedStatement jobAckEventCntUpdateStmt = null;	
	private PreparedStatement jobStateTransitionUpdateStmt = null;
	private PreparedStatement groupStateTransitionUpdateStmt = null;
	private PreparedStatement primaryUniqueTableUpdateStmt = null;
	private PreparedStatement mBatchStateUpdateStmt = null;
	private CallableStatement dequeueEventProcStmt = null;
	private CallableStatement enqueueEventProcStmt = null;
	private PreparedStatement deleteUniquenessEntries = null;
	private String loadPinUniquenessCmd = "";
    
    private String classList = null;
    private String hostName = null;
	/**
	 * Transaction ids returned by the three pre-commit requests for the group being finished. They
	 * are reset to null before each group, so post-commit and rollback act only on ids from that
	 * group.
	 */
	private String mDirSrvTimosTransId = null;
	private String mSrcTimosTransId = null;
	private String mDestTimosTransId = null;
	private String amtQueueOwnerName = null;
	private String amtQueueName = null;
	private int threadNumber=-1;
	/**
	 * The number of minutes a job stays in PRE_MIGRATION before it is made READY. It is read only
	 * when event generation is on and is otherwise left at 0.
	 */
	private int mHoldPeriod = 0;
	/**
	 * Counts jobs that were admitted by a hold message and not yet resumed or failed. Admission
	 * stops while this count is at the controller's concurrent-job limit.
	 */
	private int mNumberOfActiveJobs = 0;
	/**
	 * Database numbers of the current job's source and destination. checkJobGroupStatus parses
	 * them before the pre-commit and post-commit requests read them.
	 */
	private int mSrcDatabase = 0;
	private int mDestDatabase = 0;
	
    /**
     * run() loops while fExit is false and works through passes while fActive is true. A
     * SQLException in the rerate check sets fExit, which ends the thread.
     */
    private boolean fActive;
    private boolean fProc;
    private boolean fExit;
    private boolean fEventGeneration=false;
    private boolean mIsTimosMigrationEnabled = false;

    /**
     * Three separate CM contexts for the directory server, source and destination pre-commit
     * traffic, each holding its own transaction. All three are connected with the same properties,
     * and they stay null when Timos migration is off.
     */
    private PortalContext mDirSrvTimosPortalCtx = null;
    private PortalContext mSrcTimosPortalCtx = null;
    private PortalContext mDestTimosPortalCtx = null;
    
	/**
	 * This value is passed as the request kind of the Timos fetch procedure. The pre-commit lists
	 * write the same literal values 1 and 2 as FldOpcode.
	 */
	private static final int CREATE_REQUEST = 1;
	private static final int DELETE_REQUEST = 2;
    
    /**
     * The number of seconds a JOB_RECYCLE job must wait after its process_end_t before its records
     * are recycled. For example, an end time of 1000 means recycling happens on the first pass
     * after time 1300.
     */
    public final static int JOB_RECYCLE_PERIOD = 300;
    private static final String ACCOUNT_OBJ = "/account";
    private static final String UNIQUENESS_OBJ = "/uniqueness";
    private static final String FETCH_TIMOS_OBJECTS_PROC = "amt_mv.fetch_timos_objects";
    
	/**
	 * Passed as the batch-kind argument of the Timos fetch procedure, together with the group id.
	 */
	private static final String GROUP_BATCH = "G";
	private static final String INFRANET_CONNECTION = "infranet.connection";
	private static final String INFRANET_LOGIN_TYPE = "infranet.login.type";



    public Monitor() {
    }

    /**
     * Builds the whole working set and then calls start(), so the thread is already running when
     * the constructor returns. Callers must not start it again, because Thread rejects a second
     * start with IllegalThreadStateException. Errors while preparing statements or connecting the
     * Timos contexts are only logged, and construction continues. An unknown local host, or a
     * failed CM connection from createPortalContext, exits the process with AmtConfig.INIT_ERROR.
     */
    public Monitor(String controllerId, AmtConfig config,int threadNumber ) 
    {
        mControllerId = controllerId;
        mConfig = config;
        SystemLog.sysLog(SystemLog.LOG_NOTICE,"Monitor: threadNumber = "+threadNumber+"");
        
        // Job bookkeeping, rerate calls and group completion all use the primary instance's
        // connection. Another destination instance is reached later through the "@" suffix built
        // in checkJobGroupStatus.
        this.mDefaultMultidbInstance = config.getPrimaryMultidbInstance();
        // local connection for job updating
        mDefaultConnection = DbConnect.getConnection(mDefaultMultidbInstance.mUserName,
        		mDefaultMultidbInstance.mUserPassword, mDefaultMultidbInstance.mInstanceName);
        
       	SystemLog.sysLog(SystemLog.LOG_NOTICE,"mUserName = "+this.mDefaultMultidbInstance.mUserName+" mUserPassword = ****"+" mConnectionUrl = "+this.mDefaultMultidbInstance.mConnectionUrl );
        
        mIsTimosMigrationEnabled = config.getTimosMigration();

	    classList = mConfig.getClassList();
	    try {
        	unprocessedJobSelectStmt = mDefaultConnection
            		.prepareStatement("SELECT obj_id0, src_database, dest_database "
                            + "FROM job_amt_t "
                            + "WHERE obj_id0 = "
                            + "(SELECT min(obj_id0) "
                            + "FROM job_amt_t "
                            + "WHERE status = 1)");	
	        activeJobSelectStmt = mDefaultConnection.prepareStatement("SELECT obj_id0 "
	                      + "FROM job_amt_t "
	                      + "WHERE status = ?");
			jobInfoSelectStmt = mDefaultConnection.prepareStatement("SELECT a.src_database, a.dest_database, b.ack_event_cnt, b.process_start_t, b.process_end_t "
			        + "FROM job_amt_t a, job_t b "
			        + "WHERE b.poid_id0 = ? and b.poid_id0 = a.obj_id0");
			
			jobBatchesSelectStmt = mDefaultConnection.prepareStatement("SELECT poid_id0, poid_type "
		                + "FROM job_batch_t "
		                + "WHERE job_obj_id0=?");
			
			// Oracle accepts UNIQUE as a synonym for DISTINCT, so each group id is returned once
			// per job even when several batches share it.
			groupSelectStmt = mDefaultConnection.prepareStatement("SELECT unique a.group_id "
		                + "FROM job_batch_amt_t a, job_batch_t b "
		                + "WHERE b.job_obj_id0 = ? AND a.obj_id0 = b.poid_id0 AND batch_type = 2");
			
			// Counts the group's batches whose status differs from the bound value.
			// checkJobGroupStatus treats a count of 0 as meaning the group is ready.
			unfinishedGroupBatchCntSelectStmt = mDefaultConnection.prepareStatement("SELECT count(batch_num) "
		                + "FROM job_batch_t a, job_batch_amt_t b "
		                + "WHERE a.job_obj_id0 = ? AND b.group_id = ? AND b.status != ? AND a.poid_id0 = b.obj_id0");
			
			// Counts the job's batches that are in exactly the bound status. checkJobStatus uses
			// it to detect FAILED batches.
			batchCntSelectStmt = mDefaultConnection.prepareStatement("SELECT count(a.batch_num) "
		                + "FROM job_batch_t a, job_batch_amt_t b "
		                + "WHERE a.job_obj_id0 = ? AND b.status = ? AND a.poid_id0 = b.obj_id0");
			
			// Counts the job's batches that are not in the bound status. checkJobStatus treats 0
			// here, with FINISHED bound, as meaning the job is complete.
			unfinishedBatchCntSelectStmt = mDefaultConnection.prepareStatement("SELECT count(a.batch_num) "
		                + "FROM job_batch_t a, job_batch_amt_t b "
		                + "WHERE a.job_obj_id0 = ? AND b.status != ? AND a.poid_id0 = b.obj_id0");
			
			
			updateJobStateStmt = mDefaultConnection.prepareStatement("UPDATE job_amt_t "
	                + "SET status = ? WHERE obj_id0 = ?");
			jobStartUpdateStmt = mDefaultConnection.prepareStatement("UPDATE job_t "
	                + "SET process_start_t = ? WHERE poid_id0 = ?");
			jobEndUpdateStmt = mDefaultConnection.prepareStatement("UPDATE job_t "
	                + "SET process_end_t = ?, processing_time = ? WHERE poid_id0 = ?");
			jobAckEventCntUpdateStmt = mDefaultConnection
	            .prepareStatement("UPDATE job_t "
	                    + "SET ack_event_cnt = ? WHERE poid_id0 = ?");
			// Moves every job in one status to another in a single statement. The non-event mode
			// uses it to release all NOT_PROCESSED jobs to READY at once.
			jobStateTransitionUpdateStmt = mDefaultConnection.prepareStatement("UPDATE job_amt_t "
	                + "SET status = ? WHERE status = ?");
			// The subquery limits the update to batch rows belonging to the given job, and the
			// group_id filter narrows it to one group of that job.
			groupStateTransitionUpdateStmt= mDefaultConnection.prepareStatement("UPDATE job_batch_amt_t "
	                + "SET group_status = ? where obj_id0 in "
	                + " (SELECT poid_id0 from job_batch_t where job_obj_id0 = ? ) "
	                + "and group_id = ?");
			// Sets poid_db on the uniqueness_t rows of accounts in one group of one job. It
			// reaches those accounts by joining the batch-account list on job id and batch number.
			primaryUniqueTableUpdateStmt= mDefaultConnection.prepareStatement(" update uniqueness_t "
	                + "set poid_db=? "
	                + "where account_obj_id0 in "
	                + "(select a.account_obj_id0 "
	                + "from job_batch_accounts_t a,  "
	                + "job_batch_amt_t b, "
	                + "job_batch_t c "
	                + " where  "
	                + "c.job_obj_id0 = ? and c.poid_id0 = b.obj_id0 and b.group_id = ? and "
	                + " c.job_obj_id0 = a.job_id and c.batch_num=a.batch_num )");
			mBatchStateUpdateStmt= mDefaultConnection.prepareStatement("UPDATE job_batch_amt_t "
	        		+ "SET status = ? where obj_id0 in "
	        		+ " (SELECT poid_id0 from job_batch_t where job_obj_id0 = ? ) "
	        		+ "and group_id = ?");
			// Removes the uniqueness_t rows of every account listed in any batch of the job.
			deleteUniquenessEntries= mDefaultConnection.prepareStatement(" delete uniqueness_t where account_obj_id0 in "
	        		+ "  (SELECT ACCOUNT_OBJ_ID0 from job_batch_accounts_t where  JOB_ID = ? ) ");
			// These contexts are opened only for Timos migration. An EBufException here is
			// rethrown to the outer catch, which logs it, so the constructor still finishes even
			// if some contexts failed to connect.
			if (mIsTimosMigrationEnabled)
			{
				Properties properties = new Properties();

				properties.put(INFRANET_CONNECTION, config.getInfranetConnection());
				properties.put(INFRANET_LOGIN_TYPE, config.getInfranetLoginType());

				mDirSrvTimosPortalCtx = new com.portal.pcm.PortalContext();
				mSrcTimosPortalCtx = new com.portal.pcm.PortalContext();
				mDestTimosPortalCtx = new com.portal.pcm.PortalContext();

				try
				{
					mDirSrvTimosPortalCtx.connect(properties);
					mSrcTimosPortalCtx.connect(properties);
					mDestTimosPortalCtx.connect(properties);
				}
				catch (EBufException e)
				{
					SystemLog.sysLog(SystemLog.LOG_EMERG, "ERROR :: Monitor "+threadNumber+" : Unable to connect to CM.");
					throw e;
				}
			}
            	   
        } catch (SQLException se) {
			
            SystemLog.sysLog(SystemLog.LOG_EMERG,  "exception: "+ se );
            se.printStackTrace(SystemLog.logPrintStream);
        } catch(EBufException e) {
			SystemLog.sysLog(SystemLog.LOG_EMERG,  "exception: "+ e.toString() );
        }

		try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
			
			SystemLog.sysLog(SystemLog.LOG_EMERG,  "Monitor(): exception: "+ e );
            e.printStackTrace(SystemLog.logPrintStream);
            System.exit(AmtConfig.INIT_ERROR);
        }
		
		// Controller settings are looked up by "controller_" followed by the controller id. For
		// example, id 1 gives the key "controller_1".
		fEventGeneration = config.getControllerInstance("controller_"+mControllerId).mEventGeneration;
		if (fEventGeneration) {
			
			amtQueueOwnerName = config.getControllerInstance("controller_"+mControllerId).mAMTQueueUserName;
			
			try {
				// The queue owner name is spliced into the procedure name, so the calls resolve
				// the acct_sync package in that schema. The dequeue call takes seven parameters
				// and the enqueue call five.
				String sqlStmt = "{CALL " + amtQueueOwnerName + ".acct_sync.deq_event( ?, ?, ?, ?, ?, ?, ?)}";
				dequeueEventProcStmt = mDefaultConnection.prepareCall(sqlStmt);
				sqlStmt = "{CALL " + amtQueueOwnerName + ".acct_sync.enq_event( ?, ?, ?, ?, ?)}";
				enqueueEventProcStmt = mDefaultConnection.prepareCall(sqlStmt);
			} catch (SQLException e) {
				SystemLog.sysLog(SystemLog.LOG_DEBUG, " Amt Queue connection failed"); 
				SystemLog.sysLog(SystemLog.LOG_EMERG,  "exception: "+ e );
	            e.printStackTrace(SystemLog.logPrintStream);
			}
			
			amtQueueName = config.getControllerInstance("controller_"+mControllerId).mAMTQueueName;
			
			mHoldPeriod = config.getControllerInstance("controller_"+mControllerId).mHoldPeriod;
		}
			
	    // A CM context is needed when job messages are sent, or when group notifications are
	    // published. Notifications are published only when the class list is not the literal
	    // string "NULL".
	    if (fEventGeneration || !classList.equals("NULL")) {
			try {
				createPortalContext();
			} catch (ConnectionException setupPortalCntxtExcp) {
				
				SystemLog.sysLog(SystemLog.LOG_EMERG,  "Monitor(): exception: "+ setupPortalCntxtExcp );
                setupPortalCntxtExcp.printStackTrace(SystemLog.logPrintStream);
                System.exit(AmtConfig.INIT_ERROR);
			}
	    }
			    
        this.threadNumber = threadNumber;
        // The thread number also becomes the thread's name.
        setName(Integer.toString(threadNumber));
        
        // Thread initialization
        setFActive(true);
        setFExit(false);

        // start immediately
        start();
    }
    
    public boolean isFActive() {
		return fActive;
	}

	public void setFActive(boolean active) {
		SystemLog.sysLog(SystemLog.LOG_INFO,"setFActive = "+active+"");
		fActive = active;
	}

	public void setFExit(boolean exit) {
		SystemLog.sysLog(SystemLog.LOG_INFO,"setFExit = "+exit+"");
		fExit = exit;
	}

    public boolean isFProc() {
		return fProc;
	}


    /**
     * For the next candidate job from unprocessedJobSelectStmt, calls
     * amt_rerate.eliminate_rerate_gap with the job id and the instance name of the job's
     * destination database (the third column), and logs the CLOB message it returns. Any failure
     * for that job sets its job_amt_t status to 4 and commits, which removes it from the status-1
     * set that later queries select. SQLExceptions raised outside the per-job block propagate to
     * run(), which then stops the monitor.
     */
    public void checkAmtForRerate()throws SQLException
    {
	    CallableStatement cstmt=null;
	    Clob clb=null;
	    ResultSet rs=null;
	    PreparedStatement update_job_status_stmt=null;
	   
	    long jobId = -1;
	    String multi_db_instance=null;
	    try
	    {
	    cstmt = mDefaultConnection.prepareCall("{call amt_rerate.eliminate_rerate_gap(?,?,?)}");
		update_job_status_stmt=mDefaultConnection.prepareStatement(" update job_amt_t set status=4  where obj_id0=?");
	    rs = unprocessedJobSelectStmt.executeQuery();
	        while (rs.next()) {
	        try
	        {
                    jobId = rs.getLong(1);
					String db_num = rs.getString(3);
				
					MultidbInstance instance = mConfig.getMultidbInstance(db_num);
					multi_db_instance=instance.mInstanceName;
			cstmt.setLong(1,jobId);
			cstmt.setString(2, multi_db_instance);
	    	// The procedure returns its message as a CLOB out parameter. getSubString(1, length)
	    	// reads the whole text because CLOB positions start at 1.
	    	cstmt.registerOutParameter(3,java.sql.Types.CLOB);
	    	cstmt.executeUpdate();
			clb=cstmt.getClob(3);
			 SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: run() :"+"checkAmtForRerate() :" +"Message from AMT_RERATE for job id:"+jobId+":\n"+clb.getSubString(1,(int)clb.length()));
			 
	        }
		catch(Exception e)
		{
			SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor :: run() :"+"checkAmtForRerate() :" +"Unable to complete the rerate checking for the job:"+jobId+"\nException thrown:"+e.toString());
			// The status update runs inside the catch, so an exception from it escapes the loop
			// and reaches run() as a SQLException.
			update_job_status_stmt.setLong(1,jobId);
			update_job_status_stmt.executeUpdate();
			mDefaultConnection.commit();
		}
		}
		
		}
	    catch(SQLException s)
	    {
	    	throw s;
	    }
		
	    finally
	    {
	    	
	    	// Only the statements created in this call are closed. unprocessedJobSelectStmt stays
	    	// open because run() reuses it.
	    	if(rs!=null){rs.close();}
	    	if(cstmt!=null){cstmt.close();}
	    	if(update_job_status_stmt!=null){update_job_status_stmt.close();}
	    	
	    }
	   
    }
    
    /**
     * Each pass runs in a fixed order: rerate check, admission of new jobs, queue
     * acknowledgements, IN_PROGRESS group and job checks, POST_MIGRATION resume, PRE_MIGRATION
     * hold expiry, JOB_RECYCLE recycling, and finally a 100-second sleep. Each stage has its own
     * try block, so a failure in one stage is logged and the pass moves on to the next stage.
     */
    public void run() 
    {
		ResultSet rs = null;
        long jobID = -1;
        int groupID = -1;
        long processingStartTimestamp = 0;
        long processingEndTimestamp = 0;
        long currentTimestamp = 0;
        long elapsedTimeSinceProcessingEnd = 0;
	    SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor :: run() : AMT monitor is running ... ");
        while(!fExit) {
            try {
                while(isFActive()) {
					SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor :: run() : " +"Checking for any common accounts with Rerate jobs...");
				
				// eliminate rerate gap
					try
					{
			
						// Runs before admission, so a job whose rerate call failed already has
						// status 4. The admission query in the same pass therefore does not select
						// it.
						checkAmtForRerate();
					}
					catch(SQLException se)
					{
						SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: run() :" +"Couldn't complete the rerate check due to serious SQL exception.");
						SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ se );
						se.printStackTrace(SystemLog.logPrintStream);
					 	setFExit(true);
						break;
					}
					
					if (fEventGeneration) {
						// Admits one job at a time until the active count reaches the controller's
						// mConcurrentJobNumber, re-reading the limit on every check. For example,
						// with a limit of 2 and one job already active, at most one more job is
						// held this pass.
						while (mNumberOfActiveJobs < mConfig.getControllerInstance("controller_"+mControllerId).mConcurrentJobNumber)
						{
	                        try
	                        {
	                        	rs = unprocessedJobSelectStmt.executeQuery();
	                        	if(rs.next()) {
		                        	try
		                        	{
	                        			jobID = rs.getLong(1);
		                        		
		                                SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: run() : " +"Found NOT_PROCESSED job , job_id = "+jobID);
		                                /*Generating event HoldCDRProcessing*/
		                                FList obj_arg = generateMsg ("HoldCDRProcessing", jobID);
		                               
		                                try
		                                {
		                                	// The state write goes through the CM inside the same
		                                	// CM transaction as the message, so the two commit or
		                                	// abort together. On EBufException the transaction is
		                                	// aborted, and the rethrown exception ends admission
		                                	// for this pass.
		                                	mPortalCtx.transactionOpen(65536);
		                                	updateJobStatePCM(jobID, JobConstants.PRE_MIGRATION_WAITING);
		                                	sendMsgPCM(obj_arg);
		                                	mPortalCtx.transactionCommit();
		                                }
	                                    catch (EBufException amtExcp)
	                                    {
	                                    	SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: run() : " +"Can't publish HoldCDRProcessing message.");
	                                    	mPortalCtx.transactionAbort();
	                                    	throw amtExcp; 
	                                    }
	                                    // The counter grows only after the CM commit succeeded, so
	                                    // a failed admission does not take a slot.
	                                    mNumberOfActiveJobs++;
		                        	} catch (Exception amtExcp) {
		                                
		                                SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: run() : " +"Processing NOT_PROCESSED job failed.");
		                                SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ amtExcp );
		                                amtExcp.printStackTrace(SystemLog.logPrintStream);   
		                                break;
		                        	}
	                        	}
								else {
									SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: run() : " +"No more NOT_PROCESSED job found in the job_t");
									break;
								}
	                        } catch (Exception amtExcp) {
	                            
	                            SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: run() : " +"Fetching NOT_PROCESSED job failed.");
	                            SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ amtExcp );
	                            amtExcp.printStackTrace(SystemLog.logPrintStream);
	                            break;
	                        } finally {
	                        	if (rs != null) {
	                                rs.close();
	                        	}
	                        }
						}
					}
					else {
                        // Without event generation there is no hold step, and all NOT_PROCESSED
                        // jobs become READY together.
                        try
                        {
                            jobStateTransitionUpdateStmt.setInt(1, JobConstants.READY);
                            jobStateTransitionUpdateStmt.setInt(2, JobConstants.NOT_PROCESSED);
                            jobStateTransitionUpdateStmt.executeUpdate();
                            mDefaultConnection.commit();
                        } catch (Exception amtExcp) {
	                            
	                            SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: run() : " +"Updating job from NOT_PROCESSED to READY state failed.");
	                            SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ amtExcp );
	                            amtExcp.printStackTrace(SystemLog.logPrintStream);   
                        }
					}
                    
                      // loop for receiving
					if (fEventGeneration) {
						try {
							// Acknowledgements are read after admission, so a job admitted in this
							// pass can already have its hold acknowledged before the state checks
							// below.
							receiveMsg(amtQueueOwnerName + "." + amtQueueName);
						} catch (Exception rcvExcp) {
							SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: run() : " +"receiving message failed.");
							SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ rcvExcp );
							rcvExcp.printStackTrace(SystemLog.logPrintStream);
						}
					}
                    // loop for change amm job status, when group/batch finished
                    try
                    {
                        // For each IN_PROGRESS job, every group is checked, and checkJobStatus
                        // runs whether or not all groups finished, because it decides from batch
                        // counts alone. An exception from either call abandons the remaining
                        // IN_PROGRESS jobs until the next pass.
                        activeJobSelectStmt.setInt(1, JobConstants.IN_PROGRESS);
                        rs = activeJobSelectStmt.executeQuery();
                        boolean allGroupFinished = true;
                        while (rs.next()) {
                            // The flag is reset for each job, so one job's unfinished group does
                            // not affect the next job's message.
                            allGroupFinished = true;
                            jobID = rs.getLong(1);
                            SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: run() : " +"Fetching IN_PROGRESS job , job_id = "+jobID);
                            groupSelectStmt.setLong(1, jobID);
                            ResultSet rsGroups = groupSelectStmt.executeQuery();
                            while(rsGroups.next()) {
                            	groupID = rsGroups.getInt(1);
	                    		SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: run() : " +"Fetching group , job_id = "+jobID+", group_id = "+groupID);
			            		if (!checkJobGroupStatus(jobID, groupID)) {
			            			allGroupFinished = false;
			            		}
                            }
                            rsGroups.close();
                            if (allGroupFinished) {
    	                    	SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: run() : " +"All groups in job("+jobID+") is "+"FINISHED.");
    	                    }
    	                    checkJobStatus(jobID);
			        	}
                    } catch (Exception amtExcp) {
                        
                        SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: run() : " +"Processing IN_PROGRESS job failed.");
                        SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ amtExcp );
                        amtExcp.printStackTrace(SystemLog.logPrintStream);
        		    } finally {
        		    	if (rs != null) {
                			rs.close();
        		    	}
        		    }
        		    
        		    try
                    {
                        activeJobSelectStmt.setInt(1, JobConstants.POST_MIGRATION);
                        rs = activeJobSelectStmt.executeQuery();
                        while (rs.next()) {
                            jobID = rs.getLong(1);
                            
                            SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: run() : " +"Fetching POST_MIGRATION job , job_id = "+jobID);
                            
                            // transaction and change job status to RESUME_REQUESTED
	                        FList obj_arg = generateMsg ("ResumeCDRProcessing", jobID);
	                        
	                        try
	                        {
        			        	// Sends ResumeCDRProcessing and writes job state 13 through the CM
        			        	// in one CM transaction.
        			        	mPortalCtx.transactionOpen(65536);
        			        	updateJobStatePCM(jobID,13);     	
        			        	sendMsgPCM(obj_arg);
        			        	mPortalCtx.transactionCommit();
	                        }
                            catch (EBufException pcExcp)
                            {
                            	SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: run() : " +"Can't publish ResumeCDRProcessing message.");
                            	mPortalCtx.transactionAbort();
                            	throw pcExcp; 
                            }
	                          // The active count drops only after that commit, which frees a slot
	                          // for admission on the next pass.
	                          mNumberOfActiveJobs--;
	                    }
        		    } catch (Exception amtExcp) {
                        
                        SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: run() : " +"Processing POST_MIGRATION job failed.");
                        SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ amtExcp );
                        amtExcp.printStackTrace(SystemLog.logPrintStream);
        		    } finally {
        		    	if (rs != null) {
                			rs.close();
        		    	}
        		    }    
                    
                    try
                    {
                        // process_start_t is recorded in seconds when the hold is acknowledged.
                        // With mHoldPeriod at 5, the job becomes READY once more than 300 seconds
                        // have passed. For example, start 1000 and now 1301 gives 301, which is
                        // greater than 300.
                        activeJobSelectStmt.setInt(1, JobConstants.PRE_MIGRATION);
                        rs = activeJobSelectStmt.executeQuery();
                        while (rs.next()) {
                            jobID = rs.getLong(1);
                            SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: run() : " +"Fetching PRE_MIGRATION job , job_id = "+jobID);
                            jobInfoSelectStmt.setLong(1, jobID);
                            ResultSet rsJobs = jobInfoSelectStmt.executeQuery();
                            if(rsJobs.next()) {
                            	processingStartTimestamp = rsJobs.getLong(4);
                            }
                            rsJobs.close();
        		            currentTimestamp = System.currentTimeMillis() / 1000L;
        		            elapsedTimeSinceProcessingEnd = currentTimestamp - processingStartTimestamp;
        		            if(elapsedTimeSinceProcessingEnd > mHoldPeriod*60) {
				            	updateJobState(jobID, JobConstants.READY);
				            	mDefaultConnection.commit();
	                            SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: run() : " +"Safe period passed.");
        		            }
                    	}
			        } catch (Exception amtExcp) {
                        
                        SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: run() : " +"Processing PRE_MIGRATION job failed.");
                        SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ amtExcp );
                        amtExcp.printStackTrace(SystemLog.logPrintStream);
        		    } finally {
        		    	if (rs != null) {
                			rs.close();
        		    	}
        		    }    
        		    
        		    try {
                        // process_end_t is set when AckResumeCDRProcessing arrives, so the recycle
                        // wait is measured from the resume acknowledgement.
                        activeJobSelectStmt.setInt(1, JobConstants.JOB_RECYCLE);
                        rs = activeJobSelectStmt.executeQuery();
                        while (rs.next()) {
                            jobID = rs.getLong(1);
                            SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: run() : " +"Fetching JOB_RECYCLE job , job_id = "+jobID);
                            jobInfoSelectStmt.setLong(1, jobID);
                            ResultSet rsJobs = jobInfoSelectStmt.executeQuery();
                            if(rsJobs.next()) {
                            	processingStartTimestamp = rsJobs.getLong(4);
                            	processingEndTimestamp = rsJobs.getLong(5);
                            }
                            rsJobs.close();
        		            currentTimestamp = System.currentTimeMillis() / 1000L;
        		            elapsedTimeSinceProcessingEnd = currentTimestamp - processingEndTimestamp;
        		            // For example, an end time of 1000 and a current time of 1301 give 301
        		            // seconds, which is greater than 300, so the job is recycled.
        		            if(elapsedTimeSinceProcessingEnd > Monitor.JOB_RECYCLE_PERIOD) {
	        					FList output = null;
	        					try
	        					{
	        						// Recycling and the FINISHED state write share one CM
	        						// transaction. If either fails, both are aborted and the
	        						// rethrown exception ends the JOB_RECYCLE stage for this pass.
	        						mPortalCtx.transactionOpen(65536);
	        						output = recycleJobCdrPCM(jobID);
	        						updateJobStatePCM(jobID, JobConstants.FINISHED);
	        						mPortalCtx.transactionCommit();
	        					}
	        					catch (Exception pcExcp)
	        					{
	        						SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: run() : " +"Can't recycle job "+jobID+".");
	        						mPortalCtx.transactionAbort();
	        						throw pcExcp;
	        					}
                                // FldCount in the recycle output is logged as the number of
                                // records recycled.
                                int recycledEventCnt = output.get(FldCount.getInst());
                            	SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: run() : " +"Call recycle opcode for job "+jobID);
                            	SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: run() : " +"Number of EDR recycled is "+recycledEventCnt);
	        		            
	        		            // The processing time runs from process_start_t to now, so it
	        		            // includes the hold, the migration and the recycle wait. The end
	        		            // time written on the resume acknowledgement is replaced with the
	        		            // current time. For example, start 1000 and now 2000 store 1000.
	        		            long procTime = currentTimestamp - processingStartTimestamp;
	        		            jobEndUpdateStmt.setLong(1, currentTimestamp);
						        jobEndUpdateStmt.setLong(2, procTime);
						        jobEndUpdateStmt.setLong(3, jobID);
						        jobEndUpdateStmt.executeUpdate();
						        mDefaultConnection.commit();	
						        
						        /*For deleting entries from uniqueness_t on primary 
				                 * and running load_pin_uniqueness on timesten*/
						        loadPinUniquenessCmd = mConfig.getTargetPinHome()+"/bin/run_lpu";
				                updateUniquenessTableEntries(jobID, loadPinUniquenessCmd);
        		            }
                    	}
        		    } catch (Exception amtExcp) {
                        
                        SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: run() : " +"Processing JOB_RECYCLE job failed.");
                        SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ amtExcp );
                        amtExcp.printStackTrace(SystemLog.logPrintStream);
        		    } finally {
        		    	if (rs != null) {
        		    		rs.close();
        		    	}
        		    }
                    
            	    // Sleeps 100 seconds between passes. An InterruptedException reaches the outer
            	    // catch, is logged, and the loop continues while fExit is false.
            	    Thread.sleep(100000);
                }

            } catch (Exception ex) {
            	
                SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ ex );
                ex.printStackTrace(SystemLog.logPrintStream);
            }
        }
    }
    
    /**
     * Sends the message flist through the CM with opcode 163 and flag 128. Callers keep it inside
     * their own CM transaction, so when it throws they can abort the state write that goes with
     * it.
     */
    private void sendMsgPCM(FList obj_arg) throws Exception
    {
		try {
			mPortalCtx.opcode(163, 128, obj_arg); 
		} catch (Exception sendExcp) {
			SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: sendMsg :" +"Sending message failed : "+obj_arg.asString());
			SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ sendExcp );
			sendExcp.printStackTrace(SystemLog.logPrintStream);
			throw sendExcp;
		}
    }
    
    /**
     * Drains the AMT queue through the acct_sync.deq_event procedure and applies each event to job
     * state over JDBC, committing after each handled event. Any handler failure is logged and
     * rethrown, which ends the drain for this pass.
     */
    private void receiveMsg(String subscriberQueue) throws Exception
    {
    	ResultSet rs = null;
    	long jobId = 0;
    	long currentTimestamp = 0;
    	int ackEventCnt = 0;
    	
    	String eventName = "";
    	String data = "";

		try {
			// Out parameters are registered and inputs bound before the loop and reused for every
			// execution. Parameters 1 and 2 return the event name and the flist text, and
			// parameter 7 is a filter that matches every event name.
			dequeueEventProcStmt.registerOutParameter(1, java.sql.Types.VARCHAR);
			dequeueEventProcStmt.registerOutParameter(2, java.sql.Types.VARCHAR);
			dequeueEventProcStmt.registerOutParameter(3, java.sql.Types.LONGVARCHAR);
			dequeueEventProcStmt.registerOutParameter(4, java.sql.Types.VARCHAR);
			
			dequeueEventProcStmt.registerOutParameter(5, java.sql.Types.DATE);
			dequeueEventProcStmt.setString(6, amtQueueOwnerName + "." + amtQueueName);
			dequeueEventProcStmt.setString(7, " TAB.USER_DATA.EVENT_NAME like '%' ");
						
			
		} catch (Exception rcvExcp) {
			
    		SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: receiveMsg :" +"Dequeue failed.");
    		SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ rcvExcp );
    		rcvExcp.printStackTrace(SystemLog.logPrintStream);
    		throw rcvExcp;
		}
   		try {
   			// Dequeues until executeQuery throws, which is treated as an empty queue and ends the
   			// method normally. Every other exception leaves through the outer catch.
   			while(true) {
   				try {
	   	    		rs = dequeueEventProcStmt.executeQuery();
	   	    	} catch (Exception e) {
	    			SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: receiveMsg :" +"No message.");
	   	    		return;
	   	    	}
	        	eventName = dequeueEventProcStmt.getString(1);
	        	data = dequeueEventProcStmt.getString(2);
	    		
	    		SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: receiveMsg :" +"eventName = "+eventName+"; flistBuf = "+data);

	            FList obj_arg = null;
	        	try {
	                // The event name read from the flist's FldString replaces the one from the out
	                // parameter, so routing follows the message body.
	                obj_arg = FList.createFromString(data);
		            jobId = obj_arg.get(FldJobObj.getInst()).getId();
		            eventName = obj_arg.get(FldString.getInst());
	        	} catch (Exception e) {
        			SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: receiveMsg :" +"Convering Flist from String failed , "+data);
                    throw e;
	        	}

	        	// Names are matched case-insensitively, so "ACKHoldCDRProcessing" and
	        	// "AckHoldCDRProcessing" route the same way.
	        	if( eventName.equalsIgnoreCase("ACKHoldCDRProcessing")) {
		        	try {
			        	// The hold is acknowledged: the job enters PRE_MIGRATION, and
			        	// process_start_t is set to now in seconds. This is the start time that
			        	// the hold-period check in run() measures from.
			        	updateJobStateStmt.setInt(1, JobConstants.PRE_MIGRATION);
				        updateJobStateStmt.setLong(2, jobId);
				        updateJobStateStmt.executeUpdate();

	
				        currentTimestamp = System.currentTimeMillis() / 1000L;
				        jobStartUpdateStmt.setLong(1, currentTimestamp);
				        jobStartUpdateStmt.setLong(2, jobId);
				        jobStartUpdateStmt.executeUpdate();
	        			mDefaultConnection.commit();	
			    		
				        
		        	} catch (Exception procerrExcp) {
	        			SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: receiveMsg :" +"Processing ACKHoldCDRProcessing failed");
		                throw procerrExcp;
		        	}
	        	} else if( eventName.equalsIgnoreCase("NackHoldCDRProcessing")) {
		        	try { 
		    			SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: JOB FAILED. If Timesten is used, the tt_load script needs to be run manually on each logical partitions to load back the accounts chosen for migration");
		                                                                                    
		                // A refused hold fails the job, which also releases its admission slot.
		                updateJobState(jobId, JobConstants.FAILED);
		            	mDefaultConnection.commit();
		            	// The job counted as active since its hold is over
		            	mNumberOfActiveJobs--;
		        	} catch (Exception procerrExcp) {
	        			SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: receiveMsg :" +"Processing NackHoldCDRProcessing failed");
		                throw procerrExcp;
		        	}			
	        	} else if( eventName.equalsIgnoreCase("AckMigrateAcct") || eventName.equalsIgnoreCase("AckMigrateSource") || eventName.equalsIgnoreCase("AckMigrateDestination")) {
		        	try {
				        jobInfoSelectStmt.setLong(1, jobId);
				        rs = jobInfoSelectStmt.executeQuery();
				        if (rs.next()) {
							ackEventCnt = rs.getInt(3);
				        }
				        ackEventCnt++;
				        
				        jobAckEventCntUpdateStmt.setInt(1, ackEventCnt);
				        jobAckEventCntUpdateStmt.setLong(2, jobId);
				        jobAckEventCntUpdateStmt.executeUpdate();
				
				        // Three acknowledgements, one for each of the MigrateAcct, MigrateSource
				        // and MigrateDestination messages sent by checkJobStatus, move the job to
				        // POST_MIGRATION. For example, a stored count of 2 becomes 3 on the last
				        // acknowledgement.
				        if (ackEventCnt == 3) {
				        	updateJobState(jobId, JobConstants.POST_MIGRATION);
				        }
				        mDefaultConnection.commit();        				        	
		        	} catch (Exception procerrExcp) {
	        			SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: receiveMsg :" +"Processing "+eventName+" failed");
		                throw procerrExcp;
		        	} finally {
		        		if (rs != null) {
		        			rs.close();
		        		}
		        	}
	        	} else if( eventName.equalsIgnoreCase("AckResumeCDRProcessing")) {
		        	try {   
				        // The resume is acknowledged: the job enters JOB_RECYCLE, and its end time
				        // starts the recycle wait. processing_time stays NULL until the recycle
				        // stage in run() writes it.
				        updateJobStateStmt.setInt(1, JobConstants.JOB_RECYCLE);
				        updateJobStateStmt.setLong(2, jobId);
				        updateJobStateStmt.executeUpdate();
				
				        currentTimestamp = System.currentTimeMillis() / 1000L;
				        jobEndUpdateStmt.setLong(1, currentTimestamp);
					    jobEndUpdateStmt.setNull(2, java.sql.Types.INTEGER);
					    jobEndUpdateStmt.setLong(3, jobId);
					    jobEndUpdateStmt.executeUpdate();
				       
					    mDefaultConnection.commit();						        	
					
		        	} catch (Exception procerrExcp) {
	        			SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: receiveMsg :" +"Processing "+eventName+" failed");
		                throw procerrExcp;
		        	}
				} else {
		        	SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: receiveMsg :" +"Unreconized event received : "+eventName);
		        	// Discards any uncommitted changes on the shared connection, and the loop
		        	// moves on to the next message.
		        	mDefaultConnection.rollback();
		        }
  			}
        } catch (Exception procerrExcp) {
        	SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: receiveMsg :" +"Dequeue failed.");
            SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ procerrExcp );
            procerrExcp.printStackTrace(SystemLog.logPrintStream);
            throw procerrExcp;
        } finally {
        	if(rs != null) {
        		rs.close();
        	}
        }
    }
    
    /**
     * Writes newState into the custom-info status of the /job/amt object through the CM with
     * opcode 5, so the change belongs to whatever CM transaction the caller has open. Errors are
     * logged and rethrown so the caller can abort.
     */
    private void updateJobStatePCM(long jobId, int newState) throws EBufException
    {
    	try {
    		FList input_list = new FList();
    		FList customInfo = new FList();
    		input_list.set(FldPoid.getInst(), new Poid(1, jobId, "/job/amt"));
    		customInfo.set(FldStatus.getInst(), newState);
    		input_list.set(FldCustomInfo.getInst(), customInfo);
    		SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: updateJobStatePCM :" +"WRITE_FLDS flist : "+input_list.asString());
    		mPortalCtx.opcode(5, 0, input_list);
    	} catch (EBufException updateExcp) {
    		SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: updateJobStatePCM :" +"Can't update /job/amt through PCM.");
            SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ updateExcp );
            updateExcp.printStackTrace(SystemLog.logPrintStream);
            throw updateExcp;
    	}
    }
    
    /**
     * Updates the job_amt_t status over JDBC without committing. Each caller commits itself, so
     * the change can be grouped with the other updates it makes.
     */
    private void updateJobState(long jobId, int newState) throws Exception
    {
    	try {
    		updateJobStateStmt.setInt(1, newState);
			updateJobStateStmt.setLong(2, jobId);
			updateJobStateStmt.executeUpdate();
		} catch (Exception e) {
            SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: updateJobState : Unable to update state for job ("+jobId+")");
            SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ e );
            e.printStackTrace(SystemLog.logPrintStream);   		
            throw e;
		}
    }
    
    /**
     * Returns false while any batch of the group is not yet in the target status. Otherwise it
     * completes the group and returns true: it sets the group status, points the accounts to the
     * destination, pre-commits Timos objects, publishes the notification and commits the database.
     * Any failure undoes what it can and surfaces as a GroupException, which the outer catch logs
     * and rethrows.
     */
    private boolean checkJobGroupStatus(long jobId, int groupId) throws Exception {
		ResultSet rs = null;
		int groupBatchCount = 0;
    	String srcDB = null;
    	String destDB = null;
    	int destPOIDDBNum=0;
    	try {
	    	try {
	    		unfinishedGroupBatchCntSelectStmt.setLong(1, jobId);
	    		unfinishedGroupBatchCntSelectStmt.setInt(2, groupId);

	    		// With Timos migration, a group is ready when every batch is TAMM_MIGRATION. Once
	    		// this method moves the batches on to TAMM_POST_MIGRATION and FINISHED, they no
	    		// longer match, so later passes return false for that group.
	    		if(mIsTimosMigrationEnabled)
	    		{
	        		unfinishedGroupBatchCntSelectStmt.setInt(3, AccountBatchConstants.TAMM_MIGRATION);
	    		}
	    		else
	    		{
	        		unfinishedGroupBatchCntSelectStmt.setInt(3, AccountBatchConstants.FINISHED);
	    		}
	    		rs =  unfinishedGroupBatchCntSelectStmt.executeQuery();
	    		if (rs.next()) {
	    			groupBatchCount = rs.getInt(1);
	    		}
	    		
	    	} catch (Exception countExcp) {
	    		SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: checkJobGroupStatus : Fetching unfinished group batch count, ("+jobId+","+groupId+"), failed");
	            throw countExcp;
	    	} finally {
	    		if (rs != null) {
	    			rs.close();
	    		}
	    	}
	        
	    	if (groupBatchCount != 0) {
	    		return false;
	    	}
        	SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: checkJobGroupStatus : All batches in group("+jobId+","+groupId+") is "+"FINISHED.");

           	FList srcList = new FList();
           	// true from the Timos pre-commits until the database commit
           	boolean preCommitted = false;
        	try {
    			/*Updating the group state to be commit_changes = 5*/
				groupStateTransitionUpdateStmt.setInt(1, AccountGroupConstants.GROUP_FINISHED );             
				groupStateTransitionUpdateStmt.setLong(2, jobId);
				groupStateTransitionUpdateStmt.setInt(3, groupId);
				groupStateTransitionUpdateStmt.executeUpdate();

				jobInfoSelectStmt.setLong(1, jobId);
    			rs = jobInfoSelectStmt.executeQuery();
    			if(rs.next())
    			{
    				srcDB = rs.getString(1);
    				destDB = rs.getString(2);
    			}    			
    			destPOIDDBNum = Integer.parseInt(destDB.substring(destDB.lastIndexOf('.')+1));
    			
    			String destDbSuffix;
				// When the destination is another instance, "@instance" is appended to table and
				// procedure names so they are reached through a database link. A destination on
				// the primary uses an empty suffix.
				if(mConfig.getMultidbInstance(destDB).mInstanceName.equals(mDefaultMultidbInstance.mInstanceName))
				{
        			destDbSuffix = "";
				}
				else
				{
	    			destDbSuffix = "@"+mConfig.getMultidbInstance(destDB).mInstanceName;
				}

				String[] timosObjects = null;
    			if(mIsTimosMigrationEnabled)
    			{
    				String[] srcParts = srcDB.split("\\.");
    				mSrcDatabase = Integer.parseInt(srcParts[srcParts.length - 1]);
    				MultidbInstance srcInstance = mConfig.getMultidbInstance(srcDB);
    				String[] destParts = destDB.split("\\.");
    				mDestDatabase = Integer.parseInt(destParts[destParts.length - 1]);
    				MultidbInstance destInstance = mConfig.getMultidbInstance(destDB);

    				srcList.set(FldPoid.getInst(), new Poid(mSrcDatabase, 0, Monitor.ACCOUNT_OBJ));
    				SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monior "+threadNumber+" :: checkJobGroupStatus() : "+"PCM_OP_TRANS_OPEN input flist :\n"+srcList.asString().trim());
    				FList transOutFlist;
    				// The source Timos transaction opened here stays open through the database
    				// commit. It is committed after the post-commit requests, or aborted in the
    				// catch below.
    				try
    				{
    					// PCM_OP_TRANS_OPEN
    					transOutFlist = mSrcTimosPortalCtx.opcode(12, 65536, srcList);
    				}
    				catch (Exception e)
    				{
    					SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor "+threadNumber+" :: checkJobGroupStatus() : Unable to open source Timos transaction.");
    					throw e;
    				}
    				SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: checkJobGroupStatus() : "+"PCM_OP_TRANS_OPEN output flist :\n"+transOutFlist.asString().trim());

    				try
    				{
						// The destination suffix is appended to the procedure name, so the
						// procedure runs over the link for a remote destination, and the source
						// instance name is inlined as a literal. Parameter 7 returns up to 10000
						// strings of at most 400 characters each.
						String fetchTimosObjectsSQL = "{call " + FETCH_TIMOS_OBJECTS_PROC + destDbSuffix + "(?, ?, ?, ?, '" + srcInstance.mInstanceName + "', ?, ?, ?)}";
	         			OracleCallableStatement orclCS = (OracleCallableStatement) mDefaultConnection.prepareCall(fetchTimosObjectsSQL);

						orclCS.setLong(1, jobId);
						orclCS.setInt(2, CREATE_REQUEST);
						orclCS.setInt(3, groupId);
						orclCS.setString(4, GROUP_BATCH);
						orclCS.setString(5, destInstance.mMoverLogFileFlag);
						orclCS.setString(6, destInstance.mMoverLogFileDir);
						orclCS.registerIndexTableOutParameter(7, 10000, java.sql.Types.VARCHAR, 400);

						orclCS.execute();

						timosObjects = (String[])orclCS.getPlsqlIndexTable(7);
						orclCS.close();
    				}
    				catch (SQLException e)
    				{
    					SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: checkJobGroupStatus() : Unable to fetch Timos objects for the group.");
    					throw e;
    				}
    			}

    			// Runs before any pre-commit, and its updates stay uncommitted until the commit
    			// below, so a later failure rolls them back too.
    			reEnableAccts(jobId,groupId,destDbSuffix,destPOIDDBNum);
    			if(mIsTimosMigrationEnabled)
    			{
    				// Clearing the ids first means post-commit and rollback never act on ids from
    				// a previous group.
    				mDirSrvTimosTransId = null;
    				mSrcTimosTransId = null;
    				mDestTimosTransId = null;
			        issuePreCommitRequest(timosObjects);
			        // Set only after issuePreCommitRequest returns, because that method rolls back
			        // its own earlier pre-commits when a later one fails. The catch below
			        // therefore undoes pre-commits only when all of them succeeded and a later
			        // step failed.
			        preCommitted = true;
			    }

    			if (!classList.equals("NULL")) {
				    SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor :: run() : " +"Generating Notification for group("+jobId+","+groupId+") ");
    			    publishBatchID("AccountInfoChange", jobId, groupId);
				}
				
	    		SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor :: run() :: "+"Committing migration changesfor group("+jobId+","+groupId+") ");
			    // After this commit the database changes are final, so preCommitted is cleared. A
			    // failure in the post-commit steps no longer rolls back the pre-commits.
			    mDefaultConnection.commit();
			    preCommitted = false;
				
				if(mIsTimosMigrationEnabled)
				{
			    	// Both batch-state updates below are committed by the final commit of this
			    	// block.
			    	updateBatchState(jobId, groupId, AccountBatchConstants.TAMM_POST_MIGRATION);
					SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor :: checkJobGroupStatus("+jobId+","+groupId+") :"+" AMM job batch state : TAMM_POST_MIGRATION");

					issuePostCommitRequest();

                    // A failed commit of the source Timos transaction is ignored, so the batches
                    // are still marked FINISHED.
                    try {
                    	// PCM_OP_TRANS_COMMIT
						mSrcTimosPortalCtx.opcode(14, 0, srcList);
                    } catch(Exception pcm_exception){
                    }
					updateBatchState(jobId, groupId, AccountBatchConstants.FINISHED);
					SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor :: checkJobGroupStatus("+jobId+","+groupId+") :"+" AMM job batch state : FINISHED");
					mDefaultConnection.commit();
	    		}
        	} catch (Exception e) {
        		SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: checkJobGroupStatus() : "+"re-enabling or publishing group failed.");
	            SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ e );
	            e.printStackTrace(SystemLog.logPrintStream);
	            if(mIsTimosMigrationEnabled)
    			{
	            	// Undo the pre-commits of a group whose database changes are rolled back
	            	if (preCommitted) {
	            		// Rollback errors are swallowed, so the abort of the source transaction
	            		// and the database rollback still run.
	            		try {
	            			if (mDirSrvTimosTransId != null) {
	            				rollbackPreCommitRequest(mDirSrvTimosPortalCtx, mDirSrvTimosTransId);
	            			}
	            			if (mSrcTimosTransId != null) {
	            				rollbackPreCommitRequest(mSrcTimosPortalCtx, mSrcTimosTransId);
	            			}
	            			if (mDestTimosTransId != null) {
	            				rollbackPreCommitRequest(mDestTimosPortalCtx, mDestTimosTransId);
	            			}
	            		} catch(Exception pcm_exception){
	            		}
	            	}
	            	// The source Timos transaction is aborted on every failure, even after the
	            	// database commit.
	            	try {
	            		// PCM_OP_TRANS_ABORT
	            		mSrcTimosPortalCtx.opcode(13, 0, srcList);
	            	} catch(Exception pcm_exception){
	            	}
    			}
	            mDefaultConnection.rollback();
	            SystemLog.sysLog(SystemLog.LOG_INFO,  "INFO :: Monitor :: run() : " +"Rollback group ("+jobId+","+groupId+") disabling.");
            	
            	// The original exception was logged above and is replaced by GroupException, so
            	// callers see only that type.
            	throw new GroupException();
        	} finally {
        		if (rs != null) {
        			rs.close();
        		}
        	}
	    	return true;
    	} catch (Exception e) {
    		SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ e );
    		e.printStackTrace(SystemLog.logPrintStream);
    		throw e;
    	}
    }

    
   /**
    * For the accounts of one group, sets poid_db to the destination number in every amt_metadata_t
    * table whose name does not start with "au" and whose srch_type is P or A. P tables are matched
    * on poid_id0 and A tables on account_obj_id0, and both names take destDbSuffix. It then sets
    * uniqueness_t.poid_db to 1 for the same accounts on the primary. Nothing is committed here;
    * checkJobGroupStatus commits or rolls back.
    */
   public void reEnableAccts(long jobId,int groupId,String destDbSuffix,int poid_db_value)throws Exception
   {
	   PreparedStatement pstmt = null;
	   PreparedStatement pstmt1 = null;
	   ResultSet rs=null;
	   String table_name=null;
	   String srch_type=null;
	   try {
	   SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: reEnableAccts : re-enabling group("+jobId+","+groupId+")"+destDbSuffix+", poid_db = "+poid_db_value);
	   /*fetching the table names and search types from amt_metadata table*/
		 pstmt=mDefaultConnection.prepareStatement("SELECT "
				 +"table_name, srch_type "
				 +"FROM amt_metadata_t"+destDbSuffix+" WHERE table_name NOT LIKE 'au%' "
				 +"AND srch_type IN ('P', 'A') ");
	 	rs=pstmt.executeQuery();
	 	while(rs.next())
	 	{
	 		table_name=rs.getString("table_name");
	 		srch_type=rs.getString("srch_type");
	 		// Rows with an empty table name are skipped.
	 		if(!table_name.equals(""))
	 		{
	 			if(srch_type.equals("P"))
	 			{
	 				// Table names are concatenated into the SQL text because JDBC parameters can
	 				// only bind values, not identifiers.
	 				pstmt1=mDefaultConnection.prepareStatement(" update "+table_name+destDbSuffix+" set poid_db=? " +
	 						"where poid_id0 in (select a.account_obj_id0 from job_batch_accounts_t a, job_batch_amt_t b, " +
	 						"job_batch_t c where  c.job_obj_id0 = a.job_id and c.batch_num=a.batch_num and c.poid_id0 = b.obj_id0 " +
	 						"and b.group_id=? and c.job_obj_id0=?)");
	 				pstmt1.setInt(1, poid_db_value);
	 				pstmt1.setInt(2, groupId);
	 				pstmt1.setLong(3, jobId );
	 				pstmt1.executeUpdate();
	 				if(pstmt1!=null)
	 				{
	 					pstmt1.close();
	 				}
	 			}
	 			else if(srch_type.equals("A"))
	 			{
	 				pstmt1=mDefaultConnection.prepareStatement(" update "+table_name+destDbSuffix+" set poid_db=? " +
	 						"where account_obj_id0 in (select a.account_obj_id0 from job_batch_accounts_t a, job_batch_amt_t b, " +
	 						"job_batch_t c where  c.job_obj_id0 = a.job_id and c.batch_num=a.batch_num and c.poid_id0 = b.obj_id0 " +
	 						"and b.group_id=? and c.job_obj_id0=?)");
	 				pstmt1.setInt(1, poid_db_value);
	 				pstmt1.setInt(2, groupId);
	 				pstmt1.setLong(3, jobId );
	 				pstmt1.executeUpdate();
	 				if(pstmt1!=null)
	 				{
	 					pstmt1.close();
	 				}
	 			}
	 		}
	 	}
	 	if(rs!=null)
	 	{
	 		rs.close();
	 	}
	 	// Binding order follows the statement: poid_db, then job id, then group id.
	 	primaryUniqueTableUpdateStmt.setInt(1, 1 );
		primaryUniqueTableUpdateStmt.setLong(2, jobId);
		primaryUniqueTableUpdateStmt.setInt(3, groupId);
		primaryUniqueTableUpdateStmt.executeUpdate();
	   }
	   catch (Exception e) 
	   {
		   SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: reEnableAccts : "+"Re-enabling group accounts failed for group("+jobId+","+groupId+").");
		   e.printStackTrace(SystemLog.logPrintStream);
		   throw e;
	   }
	   finally
	   {
		   if(pstmt!=null)
		   {
			   pstmt.close();
		   }
		   if(pstmt1!=null)
		   {
			   pstmt1.close();
		   }
		   if(rs!=null)
		   {
			   rs.close();
		   }
	   }
   }
   
    
    /**
     * First counts FAILED batches; any such batch fails the job. Otherwise it counts batches that
     * are not FINISHED, and at 0 the job moves on. With event generation, the three migrate
     * messages are sent and the job waits in POST_MIGRATION_WAITING. Without it, the job becomes
     * FINISHED, its times are written and uniqueness entries are refreshed.
     */
    private void checkJobStatus(long jobId) throws Exception {

		ResultSet rs = null;
		int batchCount = -1;
        long processingStartTimestamp = 0;
        long procTime = 0;
        long currentTimestamp = 0;
        try {
	    	try {
	    		batchCntSelectStmt.setLong(1, jobId);
	    		batchCntSelectStmt.setInt(2, AccountBatchConstants.FAILED);
	    		rs =  batchCntSelectStmt.executeQuery();
	    		if (rs.next()) {
	    			batchCount = rs.getInt(1);
	    		}
	    	} catch (Exception countExcp) {
	    		SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: checkJobStatus : Fetching unfinished job batch count, ("+jobId+"), failed");
	            throw countExcp;
	    	} finally {
	    		if (rs != null) {
	    			rs.close();
	    		}
	    	}
	        
			// A single FAILED batch is enough to fail the whole job, even when other batches are
			// still running.
			if(batchCount > 0)
			{
				try {
			    	SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: checkJobStatus : Some Batch in job("+jobId+") "+ "FAILED.");
			    	 SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: JOB FAILED. If Timesten is used, the tt_load script needs to be run manually on each logical partitions to load back the accounts chosen for migration");

	        		updateJobState(jobId, JobConstants.FAILED);
	            	mDefaultConnection.commit();
	            	// With event generation the job was counted as active since its hold
	            	if (fEventGeneration) {
	            		mNumberOfActiveJobs--;
	            	}
				} catch (Exception procerrExcp) {
		    		SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: checkJobStatus : Updating job state FAILED for job ("+jobId+") failed");
		            throw procerrExcp;
				}
			} else {
				batchCount = -1;
				try {
					unfinishedBatchCntSelectStmt.setLong(1, jobId);
					unfinishedBatchCntSelectStmt.setInt(2, AccountBatchConstants.FINISHED);
		    		rs =  unfinishedBatchCntSelectStmt.executeQuery();
		    		if (rs.next()) {
		    			batchCount = rs.getInt(1);
		    		}
				} catch (Exception countExcp) {
					SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: checkJobStatus : Fetching unfinished job batch count, ("+jobId+"), failed");
		            throw countExcp;
		    	} finally {
	        		if (rs != null) {
	        			rs.close();
	        		}
		    	}
		    	if (batchCount == 0) {
			    	SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: checkJobStatus : All batches in job("+jobId+") "+ "FINISHED.");
			    	if (fEventGeneration) {
		                FList obj_arg_1 = generateMsg ("MigrateAcct", jobId);
		                FList obj_arg_2 = generateMsg ("MigrateSource", jobId);
		                FList obj_arg_3 = generateMsg ("MigrateDestination", jobId);
		                
		                try
		                {
		                	// All three messages and the POST_MIGRATION_WAITING write share one CM
		                	// transaction, so either all are sent and recorded or none are. Their
		                	// three acknowledgements drive the ack count in receiveMsg.
		                	mPortalCtx.transactionOpen(65536);
		                	sendMsgPCM(obj_arg_1);
		                	sendMsgPCM(obj_arg_2);
		                	sendMsgPCM(obj_arg_3);
		                	updateJobStatePCM(jobId , JobConstants.POST_MIGRATION_WAITING);
		                	mPortalCtx.transactionCommit();
			    	    	SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: checkJobStatus : Sending MigrateAcct, MigrateSource and MigrateDesination message.");
		                }
	                    catch (EBufException sendMsgExcp)
	                    {
	                    	SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor :: checkJobStatus : Can't publish MigrateAcct, MigrateSource and MigrateDesination message.");
	                    	mPortalCtx.transactionAbort();               	
	                    	throw sendMsgExcp; 
	                    }
			    	}
			    	else {
	    		    	updateJobState(jobId, JobConstants.FINISHED);
	    		    	jobInfoSelectStmt.setLong(1, jobId);
	    		        ResultSet rsJobs = jobInfoSelectStmt.executeQuery();
	    		        if(rsJobs.next()) {
	    		        	processingStartTimestamp = rsJobs.getLong(4);
	    		        }
	    		        rsJobs.close();
	    		    	currentTimestamp = System.currentTimeMillis() / 1000L;      // get seconds
	    		        // Timestamps are in seconds; for example, start 1000 and now 1600 give a
	    		        // processing time of 600.
	    		        procTime = currentTimestamp - processingStartTimestamp;
	    		        jobEndUpdateStmt.setLong(1, currentTimestamp);
				        jobEndUpdateStmt.setLong(2, procTime);
				        jobEndUpdateStmt.setLong(3, jobId);
				        jobEndUpdateStmt.executeUpdate();
				        mDefaultConnection.commit();   
				        
				        /*For deleting entries from uniqueness_t on primary 
		                 * and running load_pin_uniqueness on timesten*/
				        loadPinUniquenessCmd = mConfig.getTargetPinHome()+"/bin/run_lpu";
		                updateUniquenessTableEntries(jobId, loadPinUniquenessCmd);
			    	}
		    	}
			}
        } catch (Exception e) {
        	SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ e );
        	e.printStackTrace(SystemLog.logPrintStream);
        	throw e;
        } finally {
        	if (rs != null) {
        		rs.close();
        	}
        }
    }
    

    /**
     * Connects a new CM context with the configured connection and login type. An EBufException is
     * logged and turned into ConnectionException, which the constructor answers by exiting.
     */
    private void createPortalContext() throws ConnectionException {
        try {
            Properties setupProps = new Properties();
            setupProps.put(INFRANET_CONNECTION, mConfig.getInfranetConnection());
            setupProps.put(INFRANET_LOGIN_TYPE, mConfig.getInfranetLoginType());
            mPortalCtx = new PortalContext();
            mPortalCtx.connect(setupProps);
        } catch (EBufException setupPortalCntxtExcp) {
			SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: createPortalContex : Unable connect to CM.");
            SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ setupPortalCntxtExcp );
            setupPortalCntxtExcp.printStackTrace(SystemLog.logPrintStream);
            throw new ConnectionException();
        }
    }
    
    /**
     * Replaces this monitor's jobInfoSelectStmt and jobBatchesSelectStmt fields with the given
     * statements before building the message. The replacement persists, so later queries through
     * those fields, including those in run(), use the supplied statements.
     */
    public FList generateMsg( String eventName, long jobId, PreparedStatement jobInfoSelectStmt, PreparedStatement jobBatchesSelectStmt) throws Exception{
    	this.jobInfoSelectStmt = jobInfoSelectStmt;
    	this.jobBatchesSelectStmt = jobBatchesSelectStmt;
    	return generateMsg(eventName, jobId);
    }	
    
    /**
     * Builds a notification flist whose top-level POID and embedded account POID are routed by
     * event name. MigrateSource uses the source database number, MigrateDestination uses the
     * destination, and any other event uses database 1. The event also carries the job POID, both
     * database strings, start and end times set to now, and one FldBatches element per job_batch_t
     * row of the job.
     */
    private FList generateMsg (String eventName, long jobId) throws Exception
    {
    	ResultSet rs = null;
    	
    	FList eventFlist = new FList();
    	FList obj_arg = new FList();
    	int sourceDB = 0;
    	int destDB = 0;
    	int index = 0;
    	try {
    		obj_arg.set(FldPoid.getInst(), new Poid(1, -1, "/account"));
    		String eventDescription = "/event/notification/amt/" +eventName;
    		eventFlist.set(FldProgramName.getInst(), "AMT");
    		eventFlist.set(FldSysDescr.getInst(), eventDescription);
    		eventFlist.set(FldEndT.getInst(), new Date());
    		eventFlist.set(FldStartT.getInst(), new Date());
    		eventFlist.set(FldJobObj.getInst(), new Poid(1, jobId, "/job/amt"));
    		eventFlist.set(FldString.getInst(), eventName);
    		
	        jobInfoSelectStmt.setLong(1, jobId);
	        rs = jobInfoSelectStmt.executeQuery();
	        if(rs.next()) {
	            // Setting the source database number
	            String src_database_num = rs.getString(1);
	            eventFlist.set(FldSrcDatabase.getInst(), src_database_num);
	            int dotIndex = src_database_num.lastIndexOf('.');
	            SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: generateMsg : source db number is "+ src_database_num.substring(dotIndex+1));
	            
	            sourceDB = Integer.parseInt(src_database_num.substring(dotIndex+1));
	            
	            // Setting the destination database number
	            String dest_database_num = rs.getString(2);
	            eventFlist.set(FldDestDatabase.getInst(), dest_database_num);
	            dotIndex = dest_database_num.lastIndexOf('.');
	            SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: generateMsg : destination db number is "+ dest_database_num.substring(dotIndex+1));
	            destDB = Integer.parseInt(dest_database_num.substring(dotIndex+1));
	        }
    		rs.close();
    		
            SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: generateMsg :event name = "+eventName);
            if (eventName.equals("MigrateSource")){
            	obj_arg.set(FldPoid.getInst(), new Poid(sourceDB, -1, eventDescription));
            	eventFlist.set(FldAccountObj.getInst(), new Poid(sourceDB, 1, "/account"));
            }
            else if (eventName.equals("MigrateDestination")){
            	obj_arg.set(FldPoid.getInst(), new Poid(destDB, -1, eventDescription));
            	eventFlist.set(FldAccountObj.getInst(), new Poid(destDB, 1, "/account"));
            }
            else {
            	obj_arg.set(FldPoid.getInst(), new Poid(1, -1, eventDescription));
            	eventFlist.set(FldAccountObj.getInst(), new Poid(1, 1, "/account"));
            }
    		
    		SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: generateMsg :Setting the jobId.\n");
    		jobBatchesSelectStmt.setLong(1, jobId);
    		ResultSet rs1 = jobBatchesSelectStmt.executeQuery();
    		// Batch elements are indexed from 0 in query order.
    		while(rs1.next()) {
    		    FList object = new FList();
    		    object.set(FldObject.getInst(),
    		        new Poid(1, rs1.getLong("poid_id0"),
    		        rs1.getString("poid_type")));
    		    eventFlist.setElement(FldBatches.getInst(), index, object);
    		    index++;
    		}
 	   		SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: generateMsg :Setting event Flist.\n");
    		obj_arg.set(FldEvent.getInst(), eventFlist);
	    } catch (Exception e) {
	    	SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: generateMsg : "+"generate message failed.");
			SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ e );
			e.printStackTrace(SystemLog.logPrintStream);
			throw e;
		}
		SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: generateMsg : "+"Flist is : "+obj_arg.asString());
		return obj_arg;
    }
    
    /**
     * Builds a flist with the batch number and one FldAccounts element per account in that batch
     * of the job, joining account_t to job_batch_accounts_t. Each element comes from getAccount
     * with the account's stored database, id and type.
     */
    private FList getBatch( int batchNum, long jobId) throws Exception {
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
    	FList info = new FList();
    	int index = 0;
    	try {
    		info.set(FldBatchNum.getInst(), batchNum);
    		pstmt = mDefaultConnection.prepareStatement("select b.account_obj_db, a.poid_id0, a.poid_type from account_t a " +
    				"inner join job_batch_accounts_t b " +
    				"on a.poid_id0=b.account_obj_id0 " +
    				"where b.batch_num=? and b.job_id=?");
    		pstmt.setInt(1, batchNum);
    		pstmt.setLong(2, jobId);
    		rs = pstmt.executeQuery();
    		while(rs.next()) {
    			info.setElement(FldAccounts.getInst(), index,
    			    getAccount(rs.getInt(1), rs.getInt(2), rs.getString(3)));
    			index ++;
    		}
    		pstmt.close();
    		rs.close();
	    } catch (Exception e) {
	    	SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: getBatch : "+"generate message failed.");
			SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ e);
			e.printStackTrace(SystemLog.logPrintStream);
			throw e;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			if (rs != null) {
				rs.close();
			}
		}
		return info;
    }
    
    /**
     * Wraps one account POID as FldAccountObj in a new flist. Errors are logged and rethrown.
     */
    public FList getAccount (long db, long id0, String type) throws Exception {
    	FList info = new FList();
    	try {
    		info.set(FldAccountObj.getInst(),
                new Poid(db, id0, type));
	    } catch (Exception e) {
	    	SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: getAccount : "+"generate message failed.");
			SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ e );
			e.printStackTrace(SystemLog.logPrintStream);
			throw e;
		}
		return info;
    }
    
    /**
     * Asks the CM, through opcode 4456, to recycle the records held under this job's key. run()
     * reads FldCount from the returned flist as the number recycled.
     */
    private FList recycleJobCdrPCM(long jobId) throws Exception {
    	FList inFlist = null;
    	try {
        	inFlist = new FList();
	        inFlist.set(FldPoid.getInst(),
	            new Poid(1, -1, "/dummy"));
	        inFlist.set(FldProgramName.getInst(), "Account Migration Tool");
	        // For example, job 42 uses the recycle key "AMT_42".
	        inFlist.set(FldRecycleKey.getInst(), "AMT_"+Long.toString(jobId));
    		SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: recycleJobCdrPCM : "+"Flist is : "+inFlist.asString());
	    	return mPortalCtx.opcode(4456,inFlist); //recycle_search
    	} catch (EBufException e) {
    		SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: recycleJobCdrPCM : "+"calling SUSPENSE_SEARCH_RECYCLE failed.");
			SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ e );
			e.printStackTrace(SystemLog.logPrintStream);
			throw e;
		}
    }

	 /**
	  * Sends up to three pre-commit requests (opcode 35), one per context, each listing the
	  * fetched objects relevant to it. /uniqueness objects go to the directory server with
	  * FldOpcode 1; every other object goes to the source with 2 and to the destination with 1.
	  * Each returned FldTransId is stored for the later post-commit or rollback. If the source or
	  * destination request fails, the pre-commits already made are rolled back before rethrowing.
	  */
	 private void issuePreCommitRequest(String[] timosObjects)
	    throws EBufException
	 {
		 	String	 		  poidType			  = "";
		    long		 		  poidId0 		  = -1;
	    	FList srcList =null, destList = null;
	    	FList 	dirServList =null;
	    	FList 	dirServOutFlist =null;
	    	FList srcOutFlist = null;
	    	FList destOutFlist = null;

	    		srcList = new FList();
	    		destList = new FList();
	    		dirServList = new FList();

	    		Poid dirServPoid = new Poid(mDirSrvTimosPortalCtx.getCurrentDB(), -1, Monitor.ACCOUNT_OBJ);
				dirServList.set(FldPoid.getInst(),dirServPoid);

		    	Poid srcPoid = new Poid(mSrcDatabase, -1, Monitor.ACCOUNT_OBJ);
		       	srcList.set(FldPoid.getInst(), srcPoid);

		       	Poid destPoid = new Poid(mDestDatabase, -1, Monitor.ACCOUNT_OBJ);
				destList.set(FldPoid.getInst(), destPoid);

    			/*Loop through each row*/
    			for(int i=0 ; i < timosObjects.length; i++)
    			{
    				// Each entry is a type and an id separated by one space; for example,
    				// "/uniqueness 77" gives type /uniqueness and id 77.
    				String[] objs = timosObjects[i].split(" ");
    				poidType = objs[0];
    				poidId0  = new java.lang.Long(objs[1]);

	    			/* uniqueness objects go to the directory server */
    				if(poidType.equals(Monitor.UNIQUENESS_OBJ))
    				{
    					FList template = new FList();
	    				Poid uniquenessPoid = new Poid(mDirSrvTimosPortalCtx.getCurrentDB(),poidId0, poidType );
	    			    template.set(FldPoid.getInst(),uniquenessPoid);
	    			    template.set(FldOpcode.getInst(),1);

	    			    // Elements keep the entry's position i, so the three lists share index
	    			    // positions. For example, entries uniqueness, account, uniqueness fill
	    			    // dirServ elements 0 and 2, and source and destination element 1.
	    			    dirServList.setElement(FldPoids.getInst(), i, template);
    				}
    			}

				// A list is sent only when it holds more than its POID field, that is, when at
				// least one element was added. Otherwise no request is made and the transaction id
				// stays null.
				if(dirServList.getSize() > 1 )
				{
	        		SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: issuePreCommitRequest : "+"PCM_OP_SYNC_PRE_COMMIT to dirServTimos input flist :  \n"+dirServList.asString().trim());
					try
					{
						// PCM_OP_SYNC_PRE_COMMIT
						dirServOutFlist = mDirSrvTimosPortalCtx.opcode(35, dirServList);
					}
					catch (EBufException e)
					{
						SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor "+threadNumber+" :: issuePreCommitRequest : "+"PCM_OP_SYNC_PRE_COMMIT request to dirServTimos failed.");

						throw e;
					}
	        		mDirSrvTimosTransId = dirServOutFlist.get(FldTransId.getInst());
	        		SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: issuePreCommitRequest : "+"PCM_OP_SYNC_PRE_COMMIT to dirServTimos output flist :\n"+dirServOutFlist.asString().trim());
				}

				for(int i=0 ; i < timosObjects.length; i++)
    			{
    				String[] objs = timosObjects[i].split(" ");
    				poidType = objs[0];
    				poidId0  = new java.lang.Long(objs[1]);

	    			/* all other objects are deleted on the source */
    				if(!poidType.equals(Monitor.UNIQUENESS_OBJ))
    				{
    					FList template = new FList();
	    				Poid templatePoid = new Poid(mSrcDatabase,poidId0, poidType );
	    			    template.set(FldPoid.getInst(),templatePoid);
	    			    template.set(FldOpcode.getInst(),2);

	    			    srcList.setElement(FldPoids.getInst(), i, template);
    				}
    			}

		        if(srcList.getSize() > 1)
		        {
	        		SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: issuePreCommitRequest : "+"PCM_OP_SYNC_PRE_COMMIT to srcTimos input flist :\n"+srcList.asString().trim());
					try
					{
					    	srcOutFlist = mSrcTimosPortalCtx.opcode(35, srcList);
					}
					catch (EBufException e)
					{
						SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor "+threadNumber+" :: issuePreCommitRequest : "+"PCM_OP_SYNC_PRE_COMMIT request to srcTimos failed.");

						// Only a pre-commit that already returned an id is rolled back. If that
						// rollback throws, its exception replaces the original one.
						if (mDirSrvTimosTransId != null )
						{
								rollbackPreCommitRequest(mDirSrvTimosPortalCtx, mDirSrvTimosTransId );
						}

						throw e;
					}

				mSrcTimosTransId = srcOutFlist.get(FldTransId.getInst());
				SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: issuePreCommitRequest : "+"PCM_OP_SYNC_PRE_COMMIT to srcTimos output flist :\n"+srcOutFlist.asString().trim());
			}

			for(int i=0 ; i < timosObjects.length; i++)
			{
				String[] objs = timosObjects[i].split(" ");
				poidType = objs[0];
				poidId0  = new java.lang.Long(objs[1]);

			/* all other objects are created on the destination */
				if(!poidType.equals(Monitor.UNIQUENESS_OBJ))
				{
					FList template = new FList();
					Poid templatePoid = new Poid(mDestDatabase,poidId0, poidType );
				    template.set(FldPoid.getInst(),templatePoid);
				    template.set(FldOpcode.getInst(),1);

				    destList.setElement(FldPoids.getInst(), i, template);
				}
			}

	        if(destList.getSize() > 1)
	        {
        		SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: issuePreCommitRequest : "+"PCM_OP_SYNC_PRE_COMMIT to destTimos input flist :\n"+destList.asString().trim());
				try
				{
					destOutFlist = mDestTimosPortalCtx.opcode(35, destList);
				}
				catch (EBufException e)
				{
					SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor "+threadNumber+" :: issuePreCommitRequest : "+"PCM_OP_SYNC_PRE_COMMIT request to destTimos failed.");

					if (mDirSrvTimosTransId != null )
					{
							rollbackPreCommitRequest(mDirSrvTimosPortalCtx, mDirSrvTimosTransId );
					}

					if (mSrcTimosTransId != null )
					{
							rollbackPreCommitRequest(mSrcTimosPortalCtx, mSrcTimosTransId );
					}

					throw e;
				}

				mDestTimosTransId = destOutFlist.get(FldTransId.getInst());
				SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: issuePreCommitRequest : "+"PCM_OP_SYNC_PRE_COMMIT to destTimos output flist :\n"+destOutFlist.asString().trim());
	        }
	    }

	    /**
	     * Sends a post-commit request (opcode 36) to each context whose pre-commit produced a
	     * transaction id, since a list grows past its POID only when the id is set. EBufExceptions
	     * are swallowed and only successful replies are logged, so checkJobGroupStatus goes on to
	     * commit the source transaction and mark the batches FINISHED.
	     */
	    private void issuePostCommitRequest()
	    {
	    	FList srcList = null, destList =null;
	    	FList dirServList =null;
	    	FList outFlist = null;

	    	srcList = new FList();
	    	destList = new FList();
	    	dirServList = new FList();

	    	Poid dirServPoid = new Poid(mDirSrvTimosPortalCtx.getCurrentDB(), -1, Monitor.ACCOUNT_OBJ);
	    	dirServList.set(FldPoid.getInst(),dirServPoid);

			// Without an id this list keeps only its POID, so the size check below skips the call.
			if(mDirSrvTimosTransId != null )
			{
				dirServList.set(FldTransId.getInst(), mDirSrvTimosTransId);
			}

	        if(dirServList.getSize() > 1 )
	        {
	        	SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: issuePostCommitRequest : "+"PCM_OP_SYNC_POST_COMMIT to dirSrvTimos input flist :\n"+dirServList.asString().trim());
	        	try
		        {
		        	// PCM_OP_SYNC_POST_COMMIT
		        	outFlist = mDirSrvTimosPortalCtx.opcode(36, dirServList);
		        }
		        catch (EBufException e)
		        {
		        	//ignore
		        	outFlist = null;
		        }
	        	if (outFlist != null)
	        	{
	        		SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: issuePostCommitRequest : "+"PCM_OP_SYNC_POST_COMMIT to dirSrvTimos output flist :\n"+outFlist.asString().trim());
	        	}
	        }

	    	Poid srcPoid = new Poid(mSrcDatabase, -1, Monitor.ACCOUNT_OBJ);
	    	srcList.set(FldPoid.getInst(), srcPoid);

	    	if(mSrcTimosTransId  != null )
			{
	    		srcList.set(FldTransId.getInst(), mSrcTimosTransId);
			}

	        if(srcList.getSize() > 1)
	        {
	        	SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: issuePostCommitRequest : "+"PCM_OP_SYNC_POST_COMMIT to srcTimos input flist :\n"+srcList.asString().trim());
	        	try
		        {
		        	outFlist = mSrcTimosPortalCtx.opcode(36, srcList);
		        }
		        catch (EBufException e)
		        {
		        	//ignore
		        	outFlist = null;
		        }

	        	if (outFlist != null)
	        	{
	        		SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: issuePostCommitRequest : "+"PCM_OP_SYNC_POST_COMMIT to srcTimos output flist :\n"+outFlist.asString().trim());
	        	}
	        }

	       	Poid destPoid = new Poid(mDestDatabase, -1, Monitor.ACCOUNT_OBJ);
	    	destList.set(FldPoid.getInst(), destPoid);

	    	if(mDestTimosTransId  != null )
			{
	    		destList.set(FldTransId.getInst(), mDestTimosTransId);
			}

	        if(destList.getSize() > 1)
	        {
	        	SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: issuePostCommitRequest : "+"PCM_OP_SYNC_POST_COMMIT to destTimos input flist :\n"+destList.asString().trim());
	        	try
		        {
		        	outFlist = mDestTimosPortalCtx.opcode(36, destList);
		        }
		        catch (EBufException e)
		        {
		        	//ignore
		        	outFlist = null;
		        }

	        	if (outFlist != null)
	        	{
	        		SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: issuePostCommitRequest : "+"PCM_OP_SYNC_POST_COMMIT to destTimos output flist :\n"+outFlist.asString().trim());
	        	}
	        }
	    }

	    /**
	     * Sends a rollback (opcode 37) for one stored transaction id on the given context, using a
	     * POID on that context's current database, and rethrows failures. checkJobGroupStatus
	     * swallows them; in issuePreCommitRequest they replace the original exception.
	     */
	    private void rollbackPreCommitRequest(PortalContext ctx, String transaction)
	    throws EBufException
	    {
	    	FList inList = new FList();
	    	FList outList = null;

	    	inList.set(FldPoid.getInst(), new Poid(ctx.getCurrentDB(), -1, Monitor.ACCOUNT_OBJ));
	    	inList.set(FldTransId.getInst(), transaction);

	    	SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: rollbackPreCommitRequest : "+"PCM_OP_SYNC_ROLLBACK input flist : \n"+inList.asString().trim());

			try
	    	{
	    		// PCM_OP_SYNC_ROLLBACK
	    		outList = ctx.opcode(37, inList);
	    	}
	    	catch (EBufException e)
	    	{
	    		SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor "+threadNumber+" :: rollbackPreCommitRequest : "+"PCM_OP_SYNC_ROLLBACK to "+ctx.getCurrentDB()+" failed.");
	    		throw e;
	    	}

	    	SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Monitor "+threadNumber+" :: rollbackPreCommitRequest : "+"PCM_OP_SYNC_ROLLBACK output flist : \n"+outList.asString().trim());
	    }

	    /**
	     * Sets job_batch_amt_t.status for every batch of one group in one job without committing;
	     * the caller's commit makes it final.
	     */
	    private void updateBatchState(long jobId, int groupId, int status )
	    throws SQLException
	    {
	    	try
	    	{
	    		mBatchStateUpdateStmt.setInt(1, status);
	    		mBatchStateUpdateStmt.setLong(2, jobId);
	    		mBatchStateUpdateStmt.setInt(3, groupId);
	    		mBatchStateUpdateStmt.executeUpdate();
	    	}
	    	catch (SQLException updateExcp)
	    	{
	    		SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor "+threadNumber+" :: updateBatchState : "+"Unable to update AMM job batch state.");
	    		throw updateExcp;
	    	}
	    }
	    
        /**
         * Publishes an event named by eventName that lists the group's batch POIDs as
         * /job_batch/amt objects, sending it in its own CM transaction. It runs before the
         * database commit in checkJobGroupStatus, so an exception here makes that method roll back
         * the group's database changes.
         */
        private void publishBatchID(String eventName, long jobId, long groupId)
		throws Exception
		{
		    ResultSet rs = null;
		    PreparedStatement pstmt = null;
	    	FList eventFlist = new FList();
	    	FList obj_arg = new FList();
	    	int index = 0;
	    	try
	    	{
	    		SystemLog.sysLog(SystemLog.LOG_INFO, "INFO :: Monitor :: publishBatchID() : "+"start for group("+jobId+","+groupId+") ");
	    		
	    		obj_arg.set(FldPoid.getInst(), new Poid(1, -1, "/account"));
	    		eventFlist.set(FldProgramName.getInst(), "AMT");
	    		eventFlist.set(FldString.getInst(), eventName);
	    		String eventDescription = "/event/notification/amt/" +eventName;
	    		eventFlist.set(FldSysDescr.getInst(), eventDescription);
	    		eventFlist.set(FldPoid.getInst(), new Poid(1, -1, eventDescription));
	    		eventFlist.set(FldAccountObj.getInst(), new Poid(1, 1, "/account"));
	    		
	    		// Uses the same batch_type filter as groupSelectStmt, so it lists exactly the
	    		// batches that gave this group id.
	    		pstmt = mDefaultConnection.prepareStatement("SELECT b.poid_id0 FROM job_batch_amt_t a, job_batch_t b WHERE b.job_obj_id0 = ? AND a.obj_id0 = b.poid_id0 AND batch_type = 2 AND a.group_id = ?");
                pstmt.setLong(1, jobId);
	    		pstmt.setLong(2, groupId);
	    		rs = pstmt.executeQuery();
	    		while(rs.next()) {
	    		    FList object = new FList();
	    		    long batchId = rs.getLong(1);
	    		    object.set(FldObject.getInst(),
	    		        new Poid(1, batchId, "/job_batch/amt"));
	    		    eventFlist.setElement(FldBatches.getInst(), index, object);
	    		    index++;
	    		}
	    		pstmt.close();
	    		rs.close();
	    		obj_arg.set(FldEvent.getInst(), eventFlist);
	    		
	    		// publish message
	    		mPortalCtx.transactionOpen(65536);
	    		SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Monitor :: "+ "Flist before sending : "+"for group("+jobId+","+groupId+") "+"\n"+obj_arg.asString());
			    sendMsgPCM(obj_arg);
			    mPortalCtx.transactionCommit();
	    	} catch (Exception e) {
	    		SystemLog.sysLog(SystemLog.LOG_EMERG,"Error :: Monitor :: publishBatchID : "+"generate message failed for group("+jobId+","+groupId+") ");
				SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: "+ e );
				e.printStackTrace(SystemLog.logPrintStream);
				throw e;
			} finally {
				if (pstmt != null) {
					pstmt.close();
				}
				if (rs != null) {
					rs.close();
				}
			}
		}
	
        /**
         * Acts only when mConfig.getTimesTenMigration() is true. It deletes the uniqueness_t rows
         * of every account in the job, commits, and then launches the command. Every exception is
         * logged and swallowed, so the job-finish paths that call it continue regardless.
         */
        private void updateUniquenessTableEntries(long jobId, String loadPinUniquenessCmd)
        {
            /*For deleting entries from uniqueness_t on primary 
             * and running load_pin_uniqueness on timesten*/
            try
            {
            	if(mConfig.getTimesTenMigration())
            	{
	                SystemLog.sysLog(SystemLog.LOG_DEBUG,"Monitor: loadPinUniquenessCmd is "+loadPinUniquenessCmd);
	    	    	deleteUniquenessEntries.setLong(1, jobId);
	    	        deleteUniquenessEntries.executeUpdate();
	                mDefaultConnection.commit();    
	                SystemLog.sysLog(SystemLog.LOG_DEBUG,"Running loadPinUniquenessCmd command "+loadPinUniquenessCmd);
	                
	                // Runtime.exec returns once the process is launched, so the monitor neither
	                // waits for the command nor checks its exit status.
	                Runtime.getRuntime().exec(loadPinUniquenessCmd);
            	}
            }
            catch (SQLException exception)
            {
                SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor: Error in updating uniqueness_t entries for migrated accounts in timesten"+exception.getMessage());
            }
            catch (IOException exception)
            {
                SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor: Error in running load_pin_uniqueness command "+exception.getMessage());
            }
            catch (Exception exception)
            {
                SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Monitor: Error in running load_pin_uniqueness command "+exception.getMessage());
            } 
        }
}
