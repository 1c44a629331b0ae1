package com.portal.amt;

import com.portal.pcm.EBufException;
import com.portal.pcm.FList;
import com.portal.pcm.Poid;
import com.portal.pcm.PortalContext;
import com.portal.pcm.fields.FldAccountObj;
import com.portal.pcm.fields.FldBatches;
import com.portal.pcm.fields.FldEvent;
import com.portal.pcm.fields.FldObject;
import com.portal.pcm.fields.FldOpcode;
import com.portal.pcm.fields.FldPoid;
import com.portal.pcm.fields.FldPoids;
import com.portal.pcm.fields.FldProgramName;
import com.portal.pcm.fields.FldString;
import com.portal.pcm.fields.FldSysDescr;
import com.portal.pcm.fields.FldTransId;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Properties;

import oracle.jdbc.OracleCallableStatement;

public class Worker extends Thread
{
  /**
   * Source of the primary instance, CM connection properties, class list and migration switches;
   * createPortalContext reads it again after the constructor.
   */
  private AmtConfig mConfig = null;
  /**
   * Primary-database connection: every prepared status statement, every stored-procedure call
   * built in run() and prepareGAccountBatch, and every commit and rollback of a batch go through
   * it.
   */
  private Connection mDefaultConnection = null;
  /**
   * One connection per configured TimesTen node, filled in the iteration order of the config's
   * connection map; it stays null when TimesTen migration is off, and run() uses that null to skip
   * the cache-group unload.
   */
  private Connection timestenConnections[] = null;


  private MultidbInstance mDefaultMultidbInstance = null;
  /**
   * Sets job_batch_amt_t.status for the row whose job_batch_t entry matches the given batch number
   * and job; parameters are status, batch number, job id.
   */
  private PreparedStatement batchUpdateStateStmt = null;
  /**
   * Writes processing seconds, end time in epoch seconds and failure text to job_batch_t; run()
   * passes an empty string as failure text on success.
   */
  private PreparedStatement batchUpdateInfoStmt = null;
  private PreparedStatement jobEndUpdateStmt = null;
  private PreparedStatement jobSelectStmt = null;
  /**
   * Sets group_status on every batch row of one group within a job, which is how the first batch
   * of a group tells the other batches of that group about its progress.
   */
  private PreparedStatement groupUpdateStmt = null;
  /**
   * Sets group_status and status together on the single batch row identified by batch number and
   * job; parameter order is group status, batch status, batch number, job id.
   */
  private PreparedStatement batchGroupStatusUpdateStmt = null;
  /**
   * Sets uniqueness_t.poid_db for every account in all batches of one group within a job;
   * disableGAccountBatch binds NULL as the value.
   */
  private PreparedStatement primaryUniqueTableUpdateStmt = null;
  /**
   * Returns the lowest batch number in a group together with that batch's group_status; parameters
   * are job id, group id, job id again. Example: group 3 of job 100 holding batches 7, 8 and 9
   * yields batch 7 and batch 7's group status.
   */
  private PreparedStatement firstBatchStmt = null;
  /**
   * Reads group_status of one batch row by job id and batch number; trailing batches of a group
   * poll it while the first batch disables the group.
   */
  private PreparedStatement checkStatusStmt = null;
  /**
   * Reads the source and destination database names of a job, filtered by the operating-system
   * user name and job id.
   */
  private PreparedStatement mGetSrcAndDestDbNumbersStmt = null;
  /**
   * Class list passed to the cross-reference procedure; the literal string "NULL" switches off
   * both that procedure and the batch notification.
   */
  private String classList = null;
  private String hostName = null;

  /**
   * Transaction ids returned by the sync pre-commit requests to the directory-server, source and
   * destination contexts. A non-null id marks a pending pre-commit that must later be
   * post-committed or rolled back; issuePostCommitRequest and rollbackPreCommitRequests reset all
   * three to null.
   */
  private String mDirSrvTimosTransId = null;
  private String mSrcTimosTransId = null;
  private String mDestTimosTransId = null;


  /**
   * Passed to the queue when asking for the next batch, used as the thread name and included in
   * every log line.
   */
  private int threadNumber = -1;

  /**
   * Source and destination database numbers parsed from job_amt_t for single batches; they build
   * the POIDs of source and destination TIMOS requests and keep their value from the most recent
   * lookup.
   */
  private int mSrcDatabase = 0;
  private int mDestDatabase = 0;
  /**
   * Set from each batch at the start of its processing, before prepareGAccountBatch,
   * issuePreCommitRequest and issuePostCommitRequest read it to choose which contexts to contact
   * and whether uniqueness entries are create or delete requests.
   */
  private int mAccountBatchType = 1;
  private AmtQueue mQueue = null;
  /**
   * Idle and retry pause in seconds; callers multiply it by 1000, giving a 10 000 ms sleep.
   */
  private final long sleepTime = 10;
  /**
   * Written by other threads through the setters and read by the run loop, so they are volatile to
   * make writes visible without locking. fActive keeps the batch loop going and fExit ends run().
   */
  private volatile boolean fActive;
  /**
   * True while the worker is inside one pass of the batch loop, from before fetching a batch until
   * the pass ends or is abandoned.
   */
  private volatile boolean fProc;
  private volatile boolean fExit;
  private boolean mIsTimosMigrationEnabled = false;

  /**
   * CM context used only for publishing batch notifications, each in its own transaction opened
   * and closed by publishBatchID.
   */
  private PortalContext mPortalCtx = null;
  /**
   * Three separate contexts are kept so that each can hold its own pending pre-commit; the source
   * context also carries the source transaction opened for each batch.
   */
  private PortalContext mDirSrvTimosPortalCtx = null;
  private PortalContext mSrcTimosPortalCtx = null;
  private PortalContext mDestTimosPortalCtx = null;
  
  /**
   * Values placed in FldOpcode of each pre-commit entry: uniqueness objects get create requests
   * for single batches and delete requests for group batches, source objects get deletes and
   * destination objects get creates.
   */
  private static final int CREATE_REQUEST            = 1;
  private static final int DELETE_REQUEST            = 2;
  /**
   * Object-type strings compared with the first token of each entry returned by the fetch
   * procedure.
   */
  private static final String ACCOUNT_OBJ            = "/account";
  private static final String RESERVATION_LIST_OBJ   = "/reservation_list";
  private static final String BALANCE_GROUP_OBJ      = "/balance_group";
  private static final String UNIQUENESS_OBJ         = "/uniqueness";
  /**
   * Stored procedures called on the primary connection; a database-link suffix can be appended to
   * the lock and fetch procedure names to run them through a link.
   */
  private static final String UPDATE_XREF_TABLE_PROC = "amt_mv.update_xref_table";
  private static final String LOCK_BASE_TABLES_PROC  = "amt_mv.lock_base_tables";
  private static final String FETCH_TIMOS_OBJECTS_PROC = "amt_mv.fetch_timos_objects";
  /**
   * Batch-type flag passed as the fourth parameter of the fetch procedure.
   */
  private static final String STAND_ALONE_BATCH     = "S";
  private static final String GROUP_BATCH            = "G";

  /**
   * Property keys for PortalContext.connect; the constructor and createPortalContext fill them
   * from the same two config values.
   */
  private static final String INFRANET_CONNECTION    = "infranet.connection";
  private static final String INFRANET_LOGIN_TYPE    = "infranet.login.type";

  /**
   * Builds every connection and statement the worker needs and then calls start(), so run() begins
   * as soon as the object exists and the caller must not start it again. A TimesTen connection
   * failure, an unresolvable host name or a failed notification context end the whole process with
   * System.exit, while SQL errors while preparing statements and TIMOS CM connect errors are only
   * logged.
   */
  public Worker(AmtConfig config, AmtQueue queue, int number)
  {
    SystemLog.sysLog(SystemLog.LOG_NOTICE,"Worker: threadNumber = " + number);

    mConfig = config;
    mDefaultMultidbInstance = config.getPrimaryMultidbInstance();
    // The primary connection is opened first because every statement prepared below is bound to
    // it.
    mDefaultConnection = DbConnect.getConnection
            (mDefaultMultidbInstance.mUserName,
             mDefaultMultidbInstance.mUserPassword,
             mDefaultMultidbInstance.mInstanceName);

    mQueue = queue;
    mIsTimosMigrationEnabled = config.getTimosMigration();
    classList= config.getClassList();

    if ( config.getTimesTenMigration() )
    {
         // The array holds one slot per entry of the TimesTen connection map, filled by index i in
         // iteration order.
         timestenConnections = new Connection[
            config.getTimestenConnectionInfo().size()];
        SystemLog.sysLog(SystemLog.LOG_DEBUG," Creating connection for " + timestenConnections.length + " timesten connections");

        /* 
         * Create TimesTen Connections for each node
         * Need a special class invocation to connect to the Timesten connection
         */
        Iterator it = config.getTimestenConnectionInfo().values().iterator();
        TimesTenNodeConnection ttConn;
        int i = 0; 
        Class ttDataSourceClass = null;

        // Loading the driver class registers it; the data-source class is then driven through
        // reflection, so the TimesTen classes only have to be present at run time.
        try
        {
            Class.forName("com.timesten.jdbc.TimesTenDriver");
            ttDataSourceClass = Class.forName("com.timesten.jdbc.TimesTenDataSource");
        }
        catch ( Exception e )
        {
             // If loading failed, ttDataSourceClass stays null and the first node's newInstance
             // call throws, which takes the exit path below.
             SystemLog.sysLog(SystemLog.LOG_DEBUG," Error loading Timesten Driver");

        }

        while( it.hasNext() )
        {
           /* Calling a Data Source class using reflection API */
           ttConn = (TimesTenNodeConnection)it.next();
           try
           {
               // Each node gets its own data-source instance, configured by calling setUser,
               // setPassword, setUrl and setOraclePassword, each with one String argument, then
               // asked for a connection through getConnection.
               Object ttDS = ttDataSourceClass.newInstance();

               Class paramType[] = new Class[1];
               paramType[0] = String.class;

               Method ttMethod = ttDataSourceClass.getMethod("setUser", paramType);
               Object args[] = new Object[1];
               args[0] = ttConn.user;
               ttMethod.invoke(ttDS, args );

               ttMethod = ttDataSourceClass.getMethod("setPassword", paramType);
               args[0] = ttConn.pwd;
               ttMethod.invoke(ttDS, args );

               ttMethod = ttDataSourceClass.getMethod("setUrl", paramType);
               args[0] = ttConn.URL;
               ttMethod.invoke(ttDS, args );

               ttMethod = ttDataSourceClass.getMethod("setOraclePassword", paramType);
               args[0] = ttConn.ora_pwd;
               ttMethod.invoke(ttDS, args );

               ttMethod = ttDataSourceClass.getMethod("getConnection");

               Object[] noArgs = new Object[0];
               timestenConnections[i] = (Connection)ttMethod.invoke(ttDS, noArgs );
               SystemLog.sysLog(SystemLog.LOG_DEBUG," Created connection for " + i + " timesten node");

           }
           catch ( Exception e )
           {
              // Any failure for any node, including a missing data-source class, stops the process
              // with status 1 rather than leaving a slot empty.
              SystemLog.sysLog(SystemLog.LOG_DEBUG,"Could not create TT connection for " 
                           + ttConn.db_id + ". Check the credentials. Exiting"
                           + " Exception is " + e.getMessage());
              System.exit(1);
           }
           i++;
        }
   }
    try
    {
      // These statements are prepared once on the primary connection and reused for every batch;
      // only their parameter values change.
      batchUpdateStateStmt = mDefaultConnection.prepareStatement(
        "UPDATE job_batch_amt_t SET status = ? " +
        "WHERE obj_id0 in  (SELECT poid_id0 FROM job_batch_t WHERE batch_num = ? " +
        "  AND job_obj_id0 = ?)");

      batchUpdateInfoStmt = mDefaultConnection.prepareStatement(
        "UPDATE job_batch_t SET processing_time = ?, " +
        "process_end_t = ?, failure = ? WHERE batch_num = ? AND job_obj_id0 = ? ");

      jobSelectStmt = mDefaultConnection.prepareStatement(
            "SELECT process_start_t FROM job_t WHERE poid_id0 = ?");
      groupUpdateStmt = mDefaultConnection.prepareStatement(
                "UPDATE job_batch_amt_t SET group_status = ? WHERE group_id = ? AND obj_id0 in " +
                " (SELECT poid_id0 FROM job_batch_t WHERE job_obj_id0 = ?)");
      batchGroupStatusUpdateStmt = mDefaultConnection.prepareStatement(
                "UPDATE job_batch_amt_t SET group_status = ?, status = ? WHERE obj_id0 in " +
                " (SELECT poid_id0 FROM job_batch_t WHERE batch_num = ? AND job_obj_id0 = ?)");
      checkStatusStmt = mDefaultConnection.prepareStatement(
                " Select group_status from job_batch_amt_t where obj_id0 =   (SELECT poid_id0 FROM " +
                "job_batch_t WHERE job_obj_id0 = ? and batch_num = ?)");
      firstBatchStmt = mDefaultConnection.prepareStatement( " Select b.batch_num," +
                " a.group_status from job_batch_amt_t a, job_batch_t b where b.job_obj_id0 = ? and" +
                " a.obj_id0 = b.poid_id0 and b.batch_num =  (Select min(c.batch_num) from job_batch_t c," +
                " job_batch_amt_t d where  d.group_id = ? and c.job_obj_id0 = ? and d.obj_id0 = c.poid_id0)");
      primaryUniqueTableUpdateStmt = mDefaultConnection.prepareStatement(
                " update uniqueness_t set poid_db=? where account_obj_id0 in (select" +
                " a.account_obj_id0 from job_batch_accounts_t a,  job_batch_amt_t b, job_batch_t c  where" +
                "  c.job_obj_id0 = ? and c.poid_id0 = b.obj_id0 and b.group_id = ? and" +
                "  c.job_obj_id0 = a.job_id and c.batch_num=a.batch_num )");
      mGetSrcAndDestDbNumbersStmt = mDefaultConnection.prepareStatement(
        "SELECT src_database, dest_database FROM job_amt_t WHERE user_name=? AND obj_id0=?");

      // The three TIMOS contexts connect with identical properties but stay separate objects, so
      // each can hold its own sync transaction.
      if (mIsTimosMigrationEnabled)
      {
        Properties props = new Properties();
        props.put(INFRANET_CONNECTION, config.getInfranetConnection());
        props.put(INFRANET_LOGIN_TYPE, config.getInfranetLoginType());
        mDirSrvTimosPortalCtx = new PortalContext();
        mSrcTimosPortalCtx = new PortalContext();
        mDestTimosPortalCtx = new PortalContext();
        try
        {
          mDirSrvTimosPortalCtx.connect(props);
          mSrcTimosPortalCtx.connect(props);
          mDestTimosPortalCtx.connect(props);
        }
        catch (EBufException exp)
        {
          SystemLog.sysLog(SystemLog.LOG_EMERG,
            "ERROR :: Worker " + number +
            " : Unable to connect to CM.");
          // The rethrown EBufException is caught by the outer handler below, which only logs it;
          // construction then continues.
          throw exp;
        }
      }
    }
    catch(SQLException ex)
    {
      SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: " + ex);
      ex.printStackTrace(SystemLog.logPrintStream);
    }
    catch(EBufException ebuf)
    {
      SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: " + ebuf.toString());
    }

    // An unknown local host name ends the process with AmtConfig.INIT_ERROR.
    try
    {
      hostName = InetAddress.getLocalHost().getHostName();
    }
    catch(UnknownHostException ex)
    {
      SystemLog.sysLog(SystemLog.LOG_EMERG,"Worker(): exception: " + ex);
      ex.printStackTrace(SystemLog.logPrintStream);
      System.exit(AmtConfig.INIT_ERROR);
    }

    try
    {
      // The notification context is required; failing to connect it ends the process with
      // AmtConfig.INIT_ERROR.
      createPortalContext();
    }
    catch(ConnectionException ex)
    {
      SystemLog.sysLog(SystemLog.LOG_EMERG,"Worker(): exception: " + ex);
      ex.printStackTrace(SystemLog.logPrintStream);
      System.exit(AmtConfig.INIT_ERROR);
    }

    this.threadNumber = number;
    this.setName(Integer.toString(number));
    // Both flags are set before start(), so run() first sees an active, non-exiting worker.
    setFActive(true);
    setFExit(false);

    start();
  }

  public boolean isFActive()
  {
    return this.fActive;
  }

  /**
   * Clearing this lets the current batch finish and then leaves the inner loop; run() keeps
   * cycling in its outer loop, without taking batches, until fExit is also set.
   */
  public void setFActive(boolean active)
  {
    SystemLog.sysLog(SystemLog.LOG_INFO,"setFActive = " + active);
    this.fActive = active;
  }

  /**
   * Checked only at the top of run()'s outer loop, so it takes effect once fActive is false or
   * after a failed batch has dropped out of the inner loop.
   */
  public void setFExit(boolean exit)
  {
    SystemLog.sysLog(SystemLog.LOG_INFO,"setFExit = " + exit);
    this.fExit = exit;
  }

  /**
   * Lets another thread see whether the worker is in the middle of a batch before changing its
   * flags.
   */
  public boolean isFProc()
  {
    return fProc;
  }

  private void setFProc(boolean proc)
  {
    this.fProc = proc;
  }

  /**
   * Loops over batches from the queue, handling each as one unit on mDefaultConnection: success
   * commits the migration and status updates, while any other exception rolls back, undoes pending
   * TIMOS pre-commits, aborts the source transaction and commits a FAILED status with the error
   * text.
   */
  @Override
  public void run()
  {
    String exception = null;
    String successful = null;
    String failed = null;

    // The per-job calls are built from the batch's source and destination instances and kept
    // across iterations; they are closed before new ones are prepared.
    CallableStatement moverStmt = null;
    CallableStatement updateXrefStmt = null;
    CallableStatement lockBaseTablesStmt = null;
    OracleCallableStatement fetchTimosObjectsStmt = null;
    String moverName =null;
    String destinationQuery =null;
    AccountBatch accountBatch = null;
    String moverLogFileDir = null;
    String moverLogFileFlag = null;
    String[] timosObjects = null;
    // Starts at -1, so the first batch always takes the branch that prepares the per-job calls.
    long previousJobId = -1;
    long batchProcessStart = 0;
    long batchProcessEnd = 0;
    long batchProcessTime = 0;

    int batchStatus = 0;
    int groupStatus = 0;
    int statusToWrite = 0;
    String connectionString = null;
    String connectionPortString = null;
    String connectionSIDString = null;

    PreparedStatement updateTempTableStmt = null;
    PreparedStatement getObjectListStmt = null;

    while (!fExit)
    {

      // Holds the source account POID used to open, commit or abort the source TIMOS transaction;
      // set() replaces the POID for each batch, and the catch block reuses it for the abort.
      FList inFlist = new FList();

      try
      {
        String mover = null;
        String infranet = null;
        String srcDbSuffix = null;
        String destDbSuffix = null;
        // Stay -1 until parsed from the instance infranet names; they are declared outside the
        // batch loop so their values persist between batches.
        int srcInfranetId = -1;
        int destInfranetId = -1;
        int defaultDBNum = -1;

        while(isFActive())
        {
          // Marked busy before asking for a batch, so fProc is also true while the worker waits on
          // the queue.
          setFProc(true);

          try
          {
            // Start time covers the queue fetch and any group preparation as well as the migration
            // itself.
            batchProcessStart = System.currentTimeMillis();
            // The thread number lets the queue choose which batch this worker receives.
            accountBatch = mQueue.getNextJobBatch(threadNumber);
            SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Worker " + threadNumber +
                                             " :: run() :" +
                                             "accountBatch.jobId = " + accountBatch.mJobId +
                                             ", accountBatch.jobBatchId = " + accountBatch.mJobBatchId +
                                             ", accountBatch.batchNum = " + accountBatch.mBatchNum +
                                             ", accountBatch.batchType = " + accountBatch.mBatchType +
                                             ", accountBatch.groupId = " + accountBatch.mGroupId);

            // Must be set before prepareGAccountBatch and the pre/post-commit calls, which all
            // read the field instead of taking a parameter.
            mAccountBatchType = accountBatch.mBatchType;

            // Prepare for G type batch.
            if (mAccountBatchType == AccountBatchConstants.GROUP_TYPE)
            {
              try
              {
                SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Worker " + threadNumber +
                                                 " :: run() :" +
                                                 " G type batch pre-processing for group(" + accountBatch.mJobId +
                                                 "," + accountBatch.mGroupId + ")");
                // May block for a long time: a trailing batch of a group sleeps and polls here
                // until the first batch marks the group ready or failed.
                prepareGAccountBatch(accountBatch);
              }
              catch(GroupException groupe)
              {
                SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Worker " + threadNumber +
                                                 " :: run() :" +
                                                 " G type batch (" + accountBatch.mJobId +
                                                 "," + accountBatch.mBatchNum + ") pre-processing failed.");
                SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: " + groupe);
                groupe.printStackTrace(SystemLog.logPrintStream);
                // Rethrown so the inner GroupException handler skips this batch and pauses; any
                // FAILED state for it has already been written inside prepareGAccountBatch.
                throw groupe;
              }
            }

            if (accountBatch.mJobId != previousJobId)
            {
              // The previous calls are closed before new ones are prepared; the TIMOS fetch
              // statement is only closed when a mover call existed.
              if(moverStmt != null)
              {
                moverStmt.close();
                if(updateXrefStmt != null)
                  updateXrefStmt.close();
                if(lockBaseTablesStmt != null)
                  lockBaseTablesStmt.close();
                if(fetchTimosObjectsStmt != null)
                  fetchTimosObjectsStmt.close();
               }
                
              // Unloads this batch's accounts from the TimesTen cache group on every node.
              // Example: accounts 11 and 12 build "... IN (11,12)"; with no account rows the list
              // becomes "IN ()".
              if (timestenConnections != null )
                {
                   String unloadQuery = "UNLOAD CACHE GROUP ACCOUNT_CG WHERE ACCOUNT_T.POID_ID0 IN (";
                   PreparedStatement stmt = mDefaultConnection.prepareStatement (
                      "select distinct account_obj_id0 from job_batch_accounts_t where job_id = "
                      + accountBatch.mJobId + " and batch_num = " + accountBatch.mBatchNum);
                   ResultSet accounts_rs = stmt.executeQuery();

                   if( accounts_rs.next() )
                   {
                      while (true)
                      {
                         unloadQuery += Long.toString(accounts_rs.getLong(1));
                         if ( !accounts_rs.next() )
                         break;
                         unloadQuery += ",";
                      }
                   }
                   unloadQuery += ")" ;
                   SystemLog.sysLog(SystemLog.LOG_DEBUG, 
                      "WORKER:: Unload Query is " + unloadQuery);
                   // Each node runs the same unload statement and is committed on its own,
                   // independently of the primary-database transaction.
                   for( int j =0; j < timestenConnections.length; j++ ) 
                   {
                        PreparedStatement ttStatement = timestenConnections[j].prepareStatement(unloadQuery);
                        SystemLog.sysLog(SystemLog.LOG_DEBUG, 
                            "WORKER:: Executing unload query on " + j + " node");
                        ttStatement.executeQuery();
                        timestenConnections[j].commit();
                        ttStatement.close();
                   }
                   accounts_rs.close();
                   stmt.close();
                }
                

              // The destination suffix is empty when the destination instance is the primary one,
              // otherwise "@" plus the instance name, which Oracle reads as a database link on the
              // procedure names below.
              if(accountBatch.destMultidbInstance.mInstanceName.equals(mDefaultMultidbInstance.mInstanceName))
                destDbSuffix = "";
              else
                destDbSuffix = ("@" + accountBatch.destMultidbInstance.mInstanceName);

              SystemLog.sysLog(SystemLog.LOG_NOTICE,"NOTICE :: Worker " + threadNumber +
                                                " :: run() :" +
                                                " mover name = " + accountBatch.destMultidbInstance.mMoverName +
                                                destDbSuffix);
              infranet = accountBatch.srcMultidbInstance.mInfranetName;
              String[] tokens = infranet.split("\\.");
              srcInfranetId = Integer.parseInt(tokens[(tokens.length-1)]);

              infranet = accountBatch.destMultidbInstance.mInfranetName;
              tokens = infranet.split("\\.");
              destInfranetId = Integer.parseInt(tokens[(tokens.length-1)]);

              infranet = mDefaultMultidbInstance.mInfranetName;
              tokens = infranet.split("\\.");
              defaultDBNum = Integer.parseInt(tokens[(tokens.length-1)]);

              String srcDbLink = null;
              // Links for the cross-reference procedure are chosen by database number rather than
              // instance name: a database equal to the primary's number gets an empty link.
              if (srcInfranetId == defaultDBNum) 
                srcDbLink = "";
              else 
                srcDbLink = "@" + accountBatch.srcMultidbInstance.mInstanceName;

              String destDbLink = null;
              if (destInfranetId == defaultDBNum) 
                destDbLink = "";
              else 
                destDbLink = "@" + accountBatch.destMultidbInstance.mInstanceName;

              if(!classList.equals("NULL"))
              {
                SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                " :: run() :" +
                                                " dblinks for UPDATE_XREF_TABLE_PROC " +
                                                " : src instance : " + accountBatch.srcMultidbInstance.mInstanceName + 
                                                " : src dblink : " + srcDbLink +
                                                " : dest instance : " + accountBatch.destMultidbInstance.mInstanceName +
                                                " : dest dblink : " + destDbLink);
              }
              // Builds a call such as "{call amt_mv.update_xref_table(?,?,?,'','@dest',?,?)}"; the
              // links are embedded as literals, and the five placeholders are job id, job batch
              // id, class list, log flag and log directory.
              updateXrefStmt = mDefaultConnection.prepareCall("{call "+
                               UPDATE_XREF_TABLE_PROC+
                               "(?,?,?,'" + srcDbLink+ "','" + destDbLink + "',?,?)}");
              // The lock procedure runs at the destination through destDbSuffix and receives the
              // source instance name as a literal third argument.
              lockBaseTablesStmt = mDefaultConnection.prepareCall(
                                "{call "+
                                LOCK_BASE_TABLES_PROC+
                                destDbSuffix+
                                "(?,?,'" + accountBatch.srcMultidbInstance.mInstanceName + "',?,?)}");
              // The mover procedure's name comes from the destination instance's configuration,
              // with the destination suffix appended.
              moverStmt = mDefaultConnection.prepareCall(
                                "{call " +
                                accountBatch.destMultidbInstance.mMoverName +
                                destDbSuffix +
                                "(?,?,'" + accountBatch.srcMultidbInstance.mInstanceName + "',?,?)}");
              // Cast to OracleCallableStatement because the PL/SQL index-table out parameter below
              // needs the Oracle driver's API.
              fetchTimosObjectsStmt = (OracleCallableStatement)mDefaultConnection.prepareCall(
                                "{call " +
                                FETCH_TIMOS_OBJECTS_PROC +
                                destDbSuffix + "(?, ?, ?, ?, '" + 
                                accountBatch.srcMultidbInstance.mInstanceName + "', ? ,? ,?)}");

              // Log flag and directory come from the destination instance and are passed to the
              // lock, mover, fetch and cross-reference calls.
              moverLogFileDir = accountBatch.destMultidbInstance.mMoverLogFileDir;
              moverLogFileFlag = accountBatch.destMultidbInstance.mMoverLogFileFlag;

            }

            // Fetch Timos object list
            if (mIsTimosMigrationEnabled)
            {
              // Parameters are job id, batch number, group id, batch-type flag, log flag and log
              // directory; the source instance name is embedded in the call text.
              fetchTimosObjectsStmt.setLong(1, accountBatch.mJobId);
              fetchTimosObjectsStmt.setInt(2, accountBatch.mBatchNum);
              fetchTimosObjectsStmt.setInt(3, accountBatch.mGroupId);
              fetchTimosObjectsStmt.setString(4, STAND_ALONE_BATCH);
              fetchTimosObjectsStmt.setString(5, moverLogFileFlag);
              fetchTimosObjectsStmt.setString(6, moverLogFileDir);
              // Registers parameter 7 as a PL/SQL index table of at most 10000 VARCHAR entries,
              // each up to 400 characters.
              fetchTimosObjectsStmt.registerIndexTableOutParameter(7,10000,oracle.jdbc.OracleTypes.VARCHAR,400);
              fetchTimosObjectsStmt.execute();
              // Each entry is an object type and an id separated by one space, for example
              // "/balance_group 12345"; lockReservList and issuePreCommitRequest parse that
              // format.
              timosObjects = (String[])fetchTimosObjectsStmt.getPlsqlIndexTable(7);

              /* 
               * Open Source Timos Transaction 
               */
              if (mAccountBatchType == AccountBatchConstants.SINGLE_TYPE)
              {
                // Source and destination database numbers are looked up by user name and job id
                // and parsed the same way as infranet names.
                if( accountBatch.mJobId != previousJobId )
                {
                  // The user.name system property is the operating-system account running this
                  // JVM.
                  String userName = System.getProperties().getProperty("user.name");
                  mGetSrcAndDestDbNumbersStmt.setString(1, userName);
                  mGetSrcAndDestDbNumbersStmt.setLong(2, accountBatch.mJobId);
                  ResultSet rs = mGetSrcAndDestDbNumbersStmt.executeQuery();
                  rs.next();
                  String srcDatabase = rs.getString(1);
                  String destDatabase = rs.getString(2);

                  String[] tokens1 = srcDatabase.split("\\.");
                  mSrcDatabase = Integer.parseInt(tokens1[(tokens1.length - 1)]);

                  tokens1 = destDatabase.split("\\.");
                  mDestDatabase = Integer.parseInt(tokens1[(tokens1.length - 1)]);
                }
                // The source transaction is opened on an account POID with id 0 in the source
                // database; the same flist later commits or aborts it.
                Poid accountPoid = new Poid(mSrcDatabase, 0, "/account");
                inFlist.set(FldPoid.getInst(), accountPoid);

                SystemLog.sysLog(SystemLog.LOG_INFO,
                                   "INFO :: Worker " + threadNumber +
                                   " :: run() : " +
                                   "PCM_OP_TRANS_OPEN input flist :\n" +
                                   inFlist.asString().trim());

                FList outFlist = null;
                try
                { 
                  // PCM_OP_TRANS_OPEN, read-write
                  outFlist = mSrcTimosPortalCtx.opcode(12, 65536, inFlist);
                }
                catch (Exception portalExp)
                {
                  SystemLog.sysLog(SystemLog.LOG_EMERG,
                    "ERROR :: Worker " + threadNumber +
                    " :: run() : Unable to open source Timos transaction.");
                  // A failure here is rethrown to the outer handler, which marks the batch FAILED.
                  throw portalExp;
                }
                 SystemLog.sysLog(SystemLog.LOG_INFO,
                                   "INFO :: Worker " + threadNumber +
                                   " :: run() : " +
                                   "PCM_OP_TRANS_OPEN output flist :\n" +
                                   outFlist.asString().trim());
              }
            }

            // Parameters are job id, job batch id, log flag and log directory; the lock runs
            // before any data is moved.
            lockBaseTablesStmt.setLong(1, accountBatch.mJobId);
            lockBaseTablesStmt.setLong(2, accountBatch.mJobBatchId);
            lockBaseTablesStmt.setString(3, moverLogFileFlag);
            lockBaseTablesStmt.setString(4, moverLogFileDir);
            // Lock base tables
            lockBaseTablesStmt.executeUpdate();

            // Reservation lists are locked right after the base tables and before the mover runs,
            // and only for single batches with TIMOS migration.
            if ( mIsTimosMigrationEnabled && mAccountBatchType == AccountBatchConstants.SINGLE_TYPE )
            {
                // Lock reservation_list
                lockReservList(timosObjects);

                /**** Step 1 *****/
                // Update job_batch_amt_t.status to 2 (IN_PROGRESS).
                batchUpdateStateStmt.setInt(1, AccountBatchConstants.IN_PROGRESS);
                batchUpdateStateStmt.setInt(2, accountBatch.mBatchNum);
                batchUpdateStateStmt.setLong(3, accountBatch.mJobId);
                batchUpdateStateStmt.executeUpdate();

                SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                " :: run() : AMM job batch state : IN_PROGRESS");
            }

            /**** Step 2 *****/
            moverStmt.setLong(1, accountBatch.mJobId);
            // Same four parameters as the lock call: job id, job batch id, log flag, log
            // directory.
            moverStmt.setLong(2, accountBatch.mJobBatchId);
            moverStmt.setString(3, moverLogFileFlag);
            moverStmt.setString(4, moverLogFileDir);
            // Run the mover procedure
            moverStmt.executeUpdate();

            // The batch is marked TAMM_MIGRATION after the mover and before the pre-commits, still
            // inside the uncommitted batch transaction.
            if ( mIsTimosMigrationEnabled && mAccountBatchType == AccountBatchConstants.SINGLE_TYPE )
            {
                /**** Step 3 *****/
                batchUpdateStateStmt.setInt(1, AccountBatchConstants.TAMM_MIGRATION);
                batchUpdateStateStmt.setInt(2, accountBatch.mBatchNum);
                batchUpdateStateStmt.setLong(3, accountBatch.mJobId);
                batchUpdateStateStmt.executeUpdate();

                SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                " :: run() : AMM job batch state : TAMM_MIGRATION");

                /*
                 * Call API and issue PCM_OP_SYNC_PRE_COMMIT to both source
                 * and destination databases.
                 */
                mDirSrvTimosTransId = null;
                // All three ids are cleared before the pre-commits so that only ids returned for
                // this batch are later post-committed or rolled back.
                mSrcTimosTransId = null;
                mDestTimosTransId = null;
                // Pre-commits go out before the database commit; if anything fails before
                // issuePostCommitRequest, the catch block rolls them back through
                // rollbackPreCommitRequests.
                issuePreCommitRequest(timosObjects);
            }

            // The cross-reference procedure and the notification run only when a class list is
            // configured.
            if(!classList.equals("NULL"))
            {
              /**** Step 4 *****/
              updateXrefStmt.setLong(1, accountBatch.mJobId);
              updateXrefStmt.setLong(2, accountBatch.mJobBatchId);
              updateXrefStmt.setString(3, classList);
              updateXrefStmt.setString(4, moverLogFileFlag);
              updateXrefStmt.setString(5, moverLogFileDir);
              // Correct crossreference tables
              updateXrefStmt.executeUpdate();

              if (mAccountBatchType == AccountBatchConstants.SINGLE_TYPE)
              {
                // Publish batch ID
                SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                " :: run() : Generating Notification");
                // The notification runs in its own CM transaction; a failure there is rethrown, so
                // the whole batch is rolled back and marked FAILED.
                publishBatchID("AccountInfoChange", accountBatch.mJobBatchId);
              }
            }

            SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                            " :: run() : Committing migration changes.");
            // Commits the moved data and status updates; work committed here stays committed if a
            // later step throws, in which case the catch block records FAILED over it.
            mDefaultConnection.commit();

            if ( mIsTimosMigrationEnabled )
            {
               if (mAccountBatchType == AccountBatchConstants.SINGLE_TYPE)
               {
                 /**** Step 5 *****/
                 batchUpdateStateStmt.setInt(1, AccountBatchConstants.TAMM_POST_MIGRATION);
                 batchUpdateStateStmt.setInt(2, accountBatch.mBatchNum);
                 batchUpdateStateStmt.setLong(3, accountBatch.mJobId);
                 // For single TIMOS batches the post-migration state is written after the commit
                 // and before the post-commit requests.
                 batchUpdateStateStmt.executeUpdate();

                 SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                 " :: run() : AMM job batch state : TAMM_POST_MIGRATION");

                 // Issue POST_COMMIT to Timos
                 issuePostCommitRequest();

                 // Commit the source Timos transaction (PCM_OP_TRANS_COMMIT)
                 try
                 {
                    // Errors when committing the source TIMOS transaction are ignored, so the
                    // batch still goes on to FINISHED.
                    mSrcTimosPortalCtx.opcode(14, 0, inFlist);
                 }
                 catch (Exception portalExp)
                 {
                 }
               }
            }

            batchProcessEnd = System.currentTimeMillis();
            // Integer division drops fractions, so 4500 ms of work is stored as 4 seconds.
            batchProcessTime = (batchProcessEnd - batchProcessStart)/1000;
            SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                            " :: run() : total batch processing time = " +
                                            batchProcessTime + " [sec]");
            // Update job_batch_amt_t.status to 3 (FINISHED)
            if (mAccountBatchType == AccountBatchConstants.SINGLE_TYPE)
            {
              // Single batches finish here; group batches get their final states through
              // updateBatchState below.
              batchUpdateStateStmt.setInt(1, AccountBatchConstants.FINISHED);
              batchUpdateStateStmt.setInt(2, accountBatch.mBatchNum);
              batchUpdateStateStmt.setLong(3, accountBatch.mJobId);
              batchUpdateStateStmt.executeUpdate();
              SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                              " :: run() : AMM job batch state : FINISHED");
            }
            batchUpdateInfoStmt.setLong(1, batchProcessTime);
            batchUpdateInfoStmt.setLong(2, batchProcessEnd/1000);
            // An empty failure text marks a successful batch.
            batchUpdateInfoStmt.setString(3, "");
            batchUpdateInfoStmt.setInt(4, accountBatch.mBatchNum);
            batchUpdateInfoStmt.setLong(5, accountBatch.mJobId);
            batchUpdateInfoStmt.executeUpdate();

            if (mAccountBatchType == AccountBatchConstants.GROUP_TYPE)
            {
              if(mIsTimosMigrationEnabled)
              {
                // With TIMOS migration a group batch stays in TAMM_MIGRATION; without it the batch
                // is FINISHED; both cases set the group state to GROUP_IN_PROGRESS on this batch's
                // row.
                updateBatchState(accountBatch.mJobId, accountBatch.mBatchNum,
                                 AccountBatchConstants.TAMM_MIGRATION,
                                 AccountGroupConstants.GROUP_IN_PROGRESS);
                SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                " :: run() : AMM job batch state : TAMM_MIGRATION");
                SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                " :: run() : AMM job batch group state : GROUP_IN_PROGRESS");
              }
              else
              {
                updateBatchState(accountBatch.mJobId, accountBatch.mBatchNum,
                                 AccountBatchConstants.FINISHED,
                                 AccountGroupConstants.GROUP_IN_PROGRESS);
                SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                " :: run() : AMM job batch state : FINISHED");
                SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                " :: run() : AMM job batch group state : GROUP_IN_PROGRESS");
              }
            }

            // Second commit covers the final status, timing and group-state updates.
            mDefaultConnection.commit();
            SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                            " :: run() : commit batch = " + accountBatch.mBatchNum);
            }
            catch (NoBatchException nbe)
            {
              // A NoBatchException leaves the worker idle for sleepTime seconds before it asks the
              // queue again; nothing is rolled back or marked.
              setFProc(false);
              Thread.sleep(sleepTime * 1000);
            }
            catch (GroupException ge)
            {
              // A failed group preparation is not marked FAILED here; the worker only pauses
              // before taking the next batch.
              setFProc(false);
              Thread.sleep(sleepTime * 1000);
            }

            // Cleared after every pass, whether the batch succeeded or one of the two handlers
            // above ran.
            setFProc(false);
        }
      }
      catch (Exception ex)
      {

        // Any other failure leaves the inner loop; the outer loop then re-enters it unless fExit
        // has been set.
        SystemLog.sysLog(SystemLog.LOG_DEBUG,"exception: " + ex);
        try 
        {
          // Rolls back everything since the last commit on the primary connection, including moved
          // data and status updates not yet committed.
          mDefaultConnection.rollback();
          SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                          " :: run() : rollback batch = " + accountBatch.mBatchNum);
          // Roll back the pre-commits not yet post-committed, then abort the Timos source
          // transaction
          if ( mIsTimosMigrationEnabled )
          {

                 // Pending pre-commits are rolled back before the source transaction is aborted.
                 rollbackPreCommitRequests();
                 try
                 {
                    // Errors while aborting the source transaction are ignored.
                    mSrcTimosPortalCtx.opcode(13, 0, inFlist);
                 }
                 catch (Exception portalExp)
                 {
                 }

          }
          batchProcessEnd = System.currentTimeMillis();
          batchProcessTime = (batchProcessEnd - batchProcessStart)/1000;
          SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                          " :: run() : " +
                                          " total batch processing time = " + batchProcessTime + " [sec]");

          // Update job_batch_amt_t.status to 4 (FAILED)
          batchUpdateStateStmt.setInt(1, AccountBatchConstants.FAILED);
          // FAILED is written after the rollback, so it is the only status change that survives
          // for this batch.
          batchUpdateStateStmt.setInt(2, accountBatch.mBatchNum);
          batchUpdateStateStmt.setLong(3, accountBatch.mJobId);
          batchUpdateStateStmt.executeUpdate();
          SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                          " :: run() : AMM job batch state : FAILED");

          // Update failure information and failed time
          batchUpdateInfoStmt.setLong(1, batchProcessTime);
          batchUpdateInfoStmt.setLong(2,batchProcessEnd/1000);
          // The stored failure text is kept under 2000 characters; an exception without a
          // message is stored by its name.
          String failure = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
          // Text shorter than 2000 characters is stored whole; a 2500-character message is cut to
          // its first 1999 characters.
          if(failure.length() < 2000)
            batchUpdateInfoStmt.setString(3, failure);
          else
            batchUpdateInfoStmt.setString(3, failure.substring(0,1999));
          batchUpdateInfoStmt.setInt(4, accountBatch.mBatchNum);
          batchUpdateInfoStmt.setLong(5, accountBatch.mJobId);
          batchUpdateInfoStmt.executeUpdate();
          // Commits the FAILED status and failure information.
          mDefaultConnection.commit();
        } 
        catch (java.sql.SQLException sqle) 
        {
          // If even recording the failure fails, it is only logged, and the loop moves on to the
          // next batch.
          SystemLog.sysLog(SystemLog.LOG_DEBUG,"exception: " + sqle);
          sqle.printStackTrace(SystemLog.logPrintStream);
        }
      } // end try catch
    } // end while (!fExit)
  }

  /**
   * Util method for updating group state in case of G-type batch migration.
   * @param jobId Batch job ID.
   * @param groupId Batch group ID.
   * @param groupStatus Group status value.
   * @throws Exception
   */
  public void updateGroupState(long jobId, int groupId, int groupStatus) throws Exception
  {
    try
    {
      // Parameters are group status, group id, job id; callers make the change durable with their
      // own commit on mDefaultConnection.
      groupUpdateStmt.setInt(1, groupStatus);
      groupUpdateStmt.setInt(2, groupId);
      groupUpdateStmt.setLong(3, jobId);
      groupUpdateStmt.executeUpdate();
    }
    catch (Exception e)
    {
      SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Worker :: updateGroupState : Unable to update state"
                                       + " for group (" + jobId + "," + groupId + ")");
      SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: " + e);
      e.printStackTrace(SystemLog.logPrintStream);
      // Logged and rethrown unchanged, so the caller's own handler decides about retries and
      // rollback.
      throw e;
    }
  }

  /**
   * Util method for updating group state and batch state
   * for G type batch migration.
   *
   * @param jobId Batch job ID.
   * @param batchNum Batch number for the batch to update.
   * @param batchStatus batch status value.
   * @param groupStatus Group status value.
   * @throws Exception
   */
  public void updateBatchState(long jobId, int batchNum, int batchStatus, int groupStatus)
               throws Exception
  {
    try
    {
      // Group status is bound first and batch status second, matching the column order in the
      // prepared UPDATE.
      batchGroupStatusUpdateStmt.setInt(1, groupStatus);
      batchGroupStatusUpdateStmt.setInt(2, batchStatus);
      batchGroupStatusUpdateStmt.setInt(3, batchNum);
      batchGroupStatusUpdateStmt.setLong(4, jobId);
      batchGroupStatusUpdateStmt.executeUpdate();
    }
    catch (Exception e)
    {
      SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Worker :: updateBatchState : Unable to update state"
                       + " for batch (" + jobId + "," + batchNum + ")");
      SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: " + e);
      e.printStackTrace(SystemLog.logPrintStream);
      // Logged and rethrown so the caller rolls back or gives up.
      throw e;
    }
  }

  /**
   * Util method for pre-processing group batches.
   * @param accountBatch The AccountBatch object.
   * @throws GroupException
   */
  private void prepareGAccountBatch(AccountBatch accountBatch) throws GroupException
  {
    // firstBatchNum and groupState come from the group's lowest-numbered batch.
    int firstBatchNum = 0;
    ResultSet firstBatchRs = null;
    ResultSet statusRs = null;
    CallableStatement timosFetchStmt = null;

    // i counts disable attempts and persists across the retry loop; the group is given up on after
    // five.
    int i = 0,groupState = 0;
    boolean skipGroup = false;
    try
    {
      // Get the first batch in the group
      // and decide if need to disable accounts or not.
      firstBatchStmt.setLong(1, accountBatch.mJobId);
      firstBatchStmt.setInt(2, accountBatch.mGroupId);
      firstBatchStmt.setLong(3, accountBatch.mJobId);
      firstBatchRs = firstBatchStmt.executeQuery();
      // When no row comes back, nothing is prepared and the batch goes straight on to migration.
      if(firstBatchRs.next())
      {
        firstBatchNum = firstBatchRs.getInt(1);
        groupState = firstBatchRs.getInt(2);
        // Once the first batch has moved the group on, for example to GROUP_READY or
        // GROUP_IN_PROGRESS, later batches skip preparation entirely.
        if (groupState != AccountGroupConstants.NOT_PROCESSED
         && groupState != AccountGroupConstants.GROUP_DISABLING
         && groupState != AccountGroupConstants.FAILED )
          skipGroup = true;
        SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Worker " + threadNumber +
                                         " :: prepareGAccountBatch() :" +
                                         " First batch in group(" + accountBatch.mJobId +
                                         "," + accountBatch.mGroupId + ") group state is " + groupState);

        // if groupStatus flag is 1,2 or 7 then process this group else skip

        if (!skipGroup)
        {
          // Only the group's lowest-numbered batch disables accounts; every other batch waits in
          // the else branch below.
          if (firstBatchNum == accountBatch.mBatchNum)
          {
            // First batch found.
            boolean disableSucceed = false;
            // At most five attempts; each failed attempt is rolled back and followed by a
            // 10-second pause, except the fifth, which marks the group FAILED.
            while (i<5 && !disableSucceed)
            {
              // A fresh flist per attempt holds the source account POID for opening, committing or
              // aborting that attempt's source transaction.
              FList disableInFlist = new FList();

              try
              {
                i = i + 1;
                // This is the first batch in the group, try to disable accounts.
                // Update group_status to GROUP_DISABLING.
                updateGroupState(accountBatch.mJobId, accountBatch.mGroupId,
                                 AccountGroupConstants.GROUP_DISABLING);
                // GROUP_DISABLING is written to every batch row of the group but only committed
                // together with the disable work below.
                SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                " :: prepareGAccountBatch() : AMM job batch group state : GROUP_DISABLING");

                String oracleSuffix = null;
                // The source suffix routes the metadata query and the disabling updates to the
                // source database through a link when it is not the primary instance.
                if(accountBatch.srcMultidbInstance.mInstanceName.equals(mDefaultMultidbInstance.mInstanceName))
                  oracleSuffix = "";
                else
                  oracleSuffix = "@" + (accountBatch.srcMultidbInstance.mInstanceName);
                

                String[] timosObjects =  null;

                // With TIMOS migration, a source transaction is opened and the group's TIMOS
                // objects are fetched before accounts are disabled.
                if ( mIsTimosMigrationEnabled )
                {
                  // Open the source Timos transaction
                  String infranet = accountBatch.srcMultidbInstance.mInfranetName;
                  String[] tokens = infranet.split("\\.");
                  // The source database number is the last dot-separated token of the source
                  // infranet name, parsed again here because run() has not yet computed it for
                  // this batch.
                  int srcInfranetId = Integer.parseInt(tokens[(tokens.length-1)]);
                  Poid accountPoid = new Poid(srcInfranetId, 0, "/account");
                  disableInFlist.set(FldPoid.getInst(), accountPoid);

                  SystemLog.sysLog(SystemLog.LOG_INFO,
                                   "INFO :: Worker " + threadNumber +
                                   " :: prepareGAccountBatch() : " +
                                   "PCM_OP_TRANS_OPEN input flist :\n" +
                                   disableInFlist.asString().trim());

                  FList outFlist = null;
                  int result = 0;
                  try
                  {
                    // PCM_OP_TRANS_OPEN, read-write
                    outFlist = mSrcTimosPortalCtx.opcode(12, 65536, disableInFlist);
                    
                  }
                  catch (Exception portalExp)
                  {
                    SystemLog.sysLog(SystemLog.LOG_EMERG,
                                     "ERROR :: Worker " + threadNumber +
                                     " :: prepareGAccountBatch() : Unable to open source Timos transaction.");
                    // Rethrown into this attempt's catch, which counts it as a failed attempt.
                    throw portalExp;
                  }
                  SystemLog.sysLog(SystemLog.LOG_INFO,
                                   "INFO :: Worker " + threadNumber +
                                   " :: prepareGAccountBatch() : " +
                                   "PCM_OP_TRANS_OPEN output flist :\n" +
                                   outFlist.asString().trim());

                  // The fetch procedure runs at the destination through its link, like the per-job
                  // fetch call in run().
                  String destOracleSuffix = null;
                  if(accountBatch.destMultidbInstance.mInstanceName.equals(mDefaultMultidbInstance.mInstanceName))
                    destOracleSuffix = "";
                  else
                    destOracleSuffix = "@" + (accountBatch.destMultidbInstance.mInstanceName);
                  try
                  {
                    // A separate statement is prepared for each attempt and closed after use,
                    // independently of the per-job fetch statement in run().
                    timosFetchStmt = mDefaultConnection.prepareCall(
                                   "{call " +
                                   FETCH_TIMOS_OBJECTS_PROC +
                                   destOracleSuffix + "(?, ?, ?, ?, '" + accountBatch.srcMultidbInstance.mInstanceName + "', ?, ?, ?)}");

                    timosFetchStmt.setLong(1, accountBatch.mJobId);
                    timosFetchStmt.setInt(2, accountBatch.mBatchNum);
                    timosFetchStmt.setInt(3, accountBatch.mGroupId);
                    // The group flag makes the procedure return objects for the whole group
                    // instead of a single batch.
                    timosFetchStmt.setString(4, GROUP_BATCH);
                    timosFetchStmt.setString(5, accountBatch.destMultidbInstance.mMoverLogFileFlag);
                    timosFetchStmt.setString(6, accountBatch.destMultidbInstance.mMoverLogFileDir);
                    //The registerIndexTableOutParameter function is only present in the Oracle version of the
                    //CallableStatement class.  Therefore, downcast this.
                    ((OracleCallableStatement)timosFetchStmt).registerIndexTableOutParameter(7,10000,oracle.jdbc.OracleTypes.VARCHAR,400);
                    timosFetchStmt.execute();
                    //Downcast the CallableStatement class to its Oracle version for access to the getPlsqlIndexTable
                    //function.
                    timosObjects = (String[])((OracleCallableStatement)timosFetchStmt).getPlsqlIndexTable(7);
                    timosFetchStmt.close();
                    
                  }
                  catch (java.sql.SQLException sqe)
                  {
                    SystemLog.sysLog(SystemLog.LOG_EMERG,
                                     "ERROR :: Worker :: prepareGAccountBatch() : Unable to fetch"
                                     + " Timos objects for the group.");
                    // Rethrown into this attempt's catch, which counts it as a failed attempt.
                    throw sqe;
                  }

                }

                // Disable accounts at source DB
                SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Worker :: prepareGAccountBatch()"
                                                 + " : Disabling accounts for group(" + accountBatch.mJobId
                                                 + "," + accountBatch.mGroupId + ") at source DB "
                                                 + oracleSuffix);
                // Clears poid_db for the group's accounts at the source; the changes are committed
                // below only after the pre-commits succeed.
                disableGAccountBatch(accountBatch.mJobId, accountBatch.mGroupId, oracleSuffix);

                // At this point, we will have disabled accounts.
                // Update group status to GROUP_READY.
                updateGroupState(accountBatch.mJobId, accountBatch.mGroupId,
                                 AccountGroupConstants.GROUP_READY);
                SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                " :: prepareGAccountBatch() : AMM job batch group state" +
                                                " : GROUP_READY");

                if ( mIsTimosMigrationEnabled )
                {
                  // Ids are cleared so that only this attempt's pre-commits are post-committed or
                  // rolled back.
                  mDirSrvTimosTransId = null;
                  mSrcTimosTransId = null;
                  mDestTimosTransId = null;

                  // Because mAccountBatchType is the group type here, only the directory-server
                  // pre-commit is sent, carrying delete requests for uniqueness objects.
                  issuePreCommitRequest(timosObjects);
                }

                // Make my updates to the table
                mDefaultConnection.commit();

                // Post-commits follow the database commit, keeping the same pre-commit, commit,
                // post-commit order as run().
                if ( mIsTimosMigrationEnabled )
                {
                  issuePostCommitRequest();
                  // Commit the source Timos transaction (PCM_OP_TRANS_COMMIT)
                  try
                  {
                    // Errors committing the source transaction are ignored; the attempt still
                    // counts as successful.
                    mSrcTimosPortalCtx.opcode(14, 0, disableInFlist);
                  }
                  catch (Exception portalExp)
                  {
                  }
                }

                // Ends the retry loop; the method then returns and the batch is migrated by run().
                disableSucceed = true;

              }
              catch (Exception excp)
              {
                // Disable group failed.
                SystemLog.sysLog(SystemLog.LOG_EMERG,
                                 "ERROR :: Worker :: prepareGAccountBatch()"
                                 + " : Disabling group failed for the "+i+" time.");
                // Each failed attempt is logged with its attempt number.
                SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: " + excp);
                excp.printStackTrace(SystemLog.logPrintStream);

                // Pending pre-commits are rolled back and the source transaction aborted before
                // the database rollback.
                if ( mIsTimosMigrationEnabled )
                {
                   rollbackPreCommitRequests();
                   // Abort the Timos source transaction
                   try
                   {
                      mSrcTimosPortalCtx.opcode(13, 0, disableInFlist);
                   }
                   catch (Exception portalExp)
                   {
                   }
                }
                try
                {
                  // Undoes GROUP_DISABLING and the disabling updates of this attempt.
                  mDefaultConnection.rollback();
                  SystemLog.sysLog(SystemLog.LOG_INFO,
                                   "INFO :: Worker :: prepareGAccountBatch() : Rollback group ("
                                   + accountBatch.mJobId + "," + accountBatch.mGroupId + ")"
                                   + " disabling.");
                  // On the fifth failure the group and this batch are marked FAILED, which lets
                  // the waiting trailing batches stop polling.
                  if(i >= 5) {
                    // Update group & batch status to group_status = 7, status = 4.
                    updateGroupState(accountBatch.mJobId, accountBatch.mGroupId, AccountGroupConstants.FAILED);
                    updateBatchState(accountBatch.mJobId, accountBatch.mBatchNum,
                                     AccountBatchConstants.FAILED, AccountGroupConstants.FAILED);
                    SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                    " :: prepareGAccountBatch() : AMM job batch state : FAILED");
                    SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                    " :: prepareGAccountBatch() : AMM job batch group state"
                                                    + " : FAILED");
                    // Commits the FAILED states so other workers polling checkStatusStmt can see
                    // them.
                    mDefaultConnection.commit();
                  }
                  else {
                    // Before attempts two to five, the worker pauses 10 seconds.
                    Thread.sleep(sleepTime * 1000);
                  }
                }
                catch(SQLException sql_e)
                {
                  // This is bad, we can't even update the FAILED state.
                  SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Worker :: prepareGAccountBatch() :"
                                   + " Can't update FAILED state due to serious SQL exception.");
                  SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: " + sql_e);
                  sql_e.printStackTrace(SystemLog.logPrintStream);
                }
                // Only the fifth failure leaves the loop with an exception, which the outer catch
                // turns into a GroupException.
                if(i >= 5 ) {
                  throw excp;
                }
              }
            }
          }
          else
          {
            // This is some trailing batch in the group. Wait for
            // it to be disabled. Check its group status value on DB.
            while(true)
            {
              // Trailing batches sleep before each check, so even an already ready group costs at
              // least one 10-second wait.
              SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Worker :: prepareGAccountBatch() : " +
                                               "checking group_status from non-first batch.");
              Thread.sleep(sleepTime * 1000);
              checkStatusStmt.setLong(1, accountBatch.mJobId);
              checkStatusStmt.setInt(2, accountBatch.mBatchNum);
              statusRs = checkStatusStmt.executeQuery();
              // The first batch's FAILED state is copied to this batch, committed and turned into
              // a GroupException below.
              if(statusRs.next() && statusRs.getInt("group_status") == AccountGroupConstants.FAILED)
              {
                SystemLog.sysLog(SystemLog.LOG_DEBUG,"DEBUG :: Worker :: prepareGAccountBatch() : "
                                                 + "Batch(" + accountBatch.mJobId + "," + accountBatch.mBatchNum
                                                 + ") found groupDisabling failed.");
                updateBatchState(accountBatch.mJobId, accountBatch.mBatchNum,
                                 AccountBatchConstants.FAILED, AccountGroupConstants.FAILED);
                SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                " :: prepareGAccountBatch() : AMM job batch state : FAILED");
                SystemLog.sysLog(SystemLog.LOG_INFO,"INFO :: Worker " + threadNumber +
                                                " :: prepareGAccountBatch() : AMM job batch group state"
                                                + " : FAILED");
                mDefaultConnection.commit();
                // A bare Exception is enough here because the outer catch converts every failure
                // into a GroupException.
                throw new Exception();
              }
              else if(statusRs.getInt("group_status") == AccountGroupConstants.GROUP_READY)
              {
                // the firstBatch in the group set group_statatus to GROUP_READY
                break;
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Worker :: prepareGAccountBatch :"
                       + " Unable to prepare group (" + accountBatch.mJobId + ","
                       + accountBatch.mGroupId + ")");
      SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: " + e);
      e.printStackTrace(SystemLog.logPrintStream);
      // Every failure in preparation reaches run() as a GroupException after being logged with the
      // job and group ids.
      throw new GroupException();
    }
  }

  /**
   * Disable accounts represented by a batch group.
   * @param jobId Job ID of the account batch job ID.
   * @param groupId Group ID of the account batch job ID.
   * @param dbSuffix DB link suffix of the source DB.
   * @throws Exception
   */
  private void disableGAccountBatch(long jobId, int groupId, String dbSuffix)
               throws Exception
  {
    PreparedStatement metadataQueryStmt = null;
    String table_name = null;
    String srch_type = null;
    ResultSet metadataQueryRs = null;
    Statement updateStmt = null;
    try
    {
      // Reads the source database's metadata rows for tables searched by POID ('P') or by account
      // ('A'), excluding table names that start with "au".
      metadataQueryStmt = mDefaultConnection.prepareStatement(
                          "SELECT table_name, srch_type FROM amt_metadata_t" +
                          dbSuffix + " WHERE " +
                          "table_name NOT LIKE 'au%' AND " +
                          "srch_type IN ('P', 'A') ");
      metadataQueryRs = metadataQueryStmt.executeQuery();
      while(metadataQueryRs.next())
      {
        table_name = metadataQueryRs.getString("table_name");
        srch_type = metadataQueryRs.getString("srch_type");

        // Rows with an empty table name are skipped.
        if(table_name.equals(""))
          continue;

        // 'P' tables are matched on poid_id0 and 'A' tables on account_obj_id0; both set poid_db
        // to null for every account in the group's batches of this job.
        if(srch_type.equals("P"))
        {
          updateStmt = mDefaultConnection.createStatement();
          updateStmt.executeUpdate(" update " + table_name + dbSuffix +
            " set poid_db=null where poid_id0 in" +
                                   " (select a.account_obj_id0 from job_batch_accounts_t a," +
                                   " job_batch_amt_t b, job_batch_t c where " +
                                   " c.job_obj_id0 = a.job_id and c.batch_num=a.batch_num" +
                                   " and c.poid_id0 = b.obj_id0 and b.group_id=" + groupId + 
                                   "  and c.job_obj_id0=" + jobId + ")");
          updateStmt.close();
        }
        else if(srch_type.equals("A"))
        {
          // Same subquery as the 'P' case, applied to the account column.
          updateStmt = mDefaultConnection.createStatement();
          updateStmt.executeUpdate(" update " + table_name + dbSuffix +
                                   " set poid_db=null  where account_obj_id0 in" +
                                   " (select a.account_obj_id0 from job_batch_accounts_t a," +
                                   " job_batch_amt_t b, job_batch_t c where " +
                                   " c.job_obj_id0 = a.job_id and c.batch_num=a.batch_num" +
                                   " and c.poid_id0 = b.obj_id0 and b.group_id=" + groupId + 
                                   "  and c.job_obj_id0=" + jobId + ")");
          updateStmt.close();
        }
      }

      // This update is specially for primary uniqe value update table.
      primaryUniqueTableUpdateStmt.setNull(1, java.sql.Types.NUMERIC);
      // The uniqueness update runs on the primary database without a suffix; parameters are the
      // null poid_db, job id and group id.
      primaryUniqueTableUpdateStmt.setLong(2, jobId);
      primaryUniqueTableUpdateStmt.setInt(3, groupId);
      primaryUniqueTableUpdateStmt.executeUpdate();
    }
    catch(Exception e)
    {
      SystemLog.sysLog(SystemLog.LOG_EMERG,"ERROR :: Worker :: updateBatchState : Unable to disable group (" +
                                       jobId + "," + groupId + ")");
      SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: " + e);
      e.printStackTrace(SystemLog.logPrintStream);
      // Rethrown so prepareGAccountBatch rolls back the attempt.
      throw e;
    }
    finally
    {
      // Closes the metadata result set and statement and the last update statement, also when an
      // update failed.
      if (metadataQueryRs != null)
        metadataQueryRs.close();
      if (metadataQueryStmt != null)
        metadataQueryStmt.close();
      if (updateStmt != null)
        updateStmt.close();
    }
  }

  /*
   *  Lock reservation_list of the acount at the source database
   */
  private void lockReservList(String[] timosObjects) 
    throws EBufException
  {
     // Each entry is split on a space into type and id. Example: "/balance_group 12345" locks the
     // /reservation_list with id 12345 in the source database; entries of other types are skipped.
     int length = timosObjects.length;
     for (int i=0; i<length; i++)
     {
         String[] result = timosObjects[i].split(" ");
         String obj = result[0];
         long poidId0 = Long.parseLong(result[1]);
         if (obj.equals(BALANCE_GROUP_OBJ))
         {
            FList inFlist = new FList();
            // The reservation list reuses the balance group's id with the source database number
            // taken from job_amt_t.
            Poid resPoid = new Poid(mSrcDatabase, poidId0, RESERVATION_LIST_OBJ);
            inFlist.set(FldPoid.getInst(), resPoid);

            SystemLog.sysLog(SystemLog.LOG_INFO,
                             "INFO :: Worker " + threadNumber +
                             " :: lockReservList : " +
                             "PCM_OP_LOCK_OBJ input flist :\n" +
                             inFlist.asString().trim());

            FList outFlist = null;
            try 
            {
                // PCM_OP_LOCK_OBJ
                outFlist = mSrcTimosPortalCtx.opcode(32, 
                        inFlist);
            } catch (EBufException e) {
                SystemLog.sysLog(SystemLog.LOG_EMERG,
                        "ERROR :: Worker " + threadNumber +
                        " :: lockReservList : Unable to lock the"
                        + " /reservation_list.");
                // A lock failure is rethrown so run() rolls back and marks the batch FAILED.
                throw e;
            }
            SystemLog.sysLog(SystemLog.LOG_INFO,
                "INFO :: Worker " + threadNumber + 
                " :: lockReservList : " +
                "PCM_OP_LOCK_OBJ output flist :\n" +
                outFlist.asString().trim());
         }
     }
  }

  /*
   *  Call API and issue PCM_OP_SYNC_PRE_COMMIT to both source
   * and destination databases.
   */
  private void issuePreCommitRequest(String[] timosObjects) throws EBufException
  {
    // Three flists are built, one per TIMOS context; each starts with only its POID, so a size
    // above one means at least one object was added.
    FList srcFlist = new FList();
    FList destFlist = new FList();
    FList dirSrvFlist = new FList();
    FList outFlist = null;

    /** POID of the dummy account to call SYNC_PRE_COMMIT */
    Poid poid = new Poid(mDirSrvTimosPortalCtx.getCurrentDB(), -1, "/account");
    // The directory-server request is made on an account POID with id -1 in that context's current
    // database.
    dirSrvFlist.set(FldPoid.getInst(), poid);

    // Element ids follow each entry's position in timosObjects, so arrays skip positions held by
    // entries of the other kind and can have gaps.
    int length = timosObjects.length;
    for (int i = 0; i<length; i++)
    {
      String[] result = timosObjects[i].split(" ");
      String obj = result[0];
      long poidId0 = Long.parseLong(result[1]);
      // Only uniqueness entries go to the directory server; every other type goes to the source
      // and destination requests below.
      if(obj.equals(UNIQUENESS_OBJ))
      {
         Poid uniquePoid = new Poid(mDirSrvTimosPortalCtx.getCurrentDB(), poidId0, obj);
         FList tmpFlist = new FList();
         tmpFlist.set(FldPoid.getInst(), uniquePoid);

         // Single batches ask for uniqueness creation and group batches for deletion; for any
         // other batch type the entry carries no opcode.
         if(mAccountBatchType == AccountBatchConstants.SINGLE_TYPE)
            tmpFlist.set(FldOpcode.getInst(), CREATE_REQUEST);
         else if(mAccountBatchType == AccountBatchConstants.GROUP_TYPE)
            tmpFlist.set(FldOpcode.getInst(), DELETE_REQUEST);

         dirSrvFlist.setElement(FldPoids.getInst(), i, tmpFlist);
      }
    }

    // Without uniqueness entries no directory-server request is sent and its id stays null.
    if (dirSrvFlist.getSize() > 1)
    {
      SystemLog.sysLog(SystemLog.LOG_INFO,
                      "INFO :: Worker " + threadNumber + 
                      " :: issuePreCommitRequest : " +
                      "PCM_OP_SYNC_PRE_COMMIT to dirServTimos " +
                      "input flist :  \n" +
                      dirSrvFlist.asString().trim());

      try
      { 
          // PCM_OP_SYNC_PRE_COMMIT
          outFlist = mDirSrvTimosPortalCtx.opcode(35, 
                  dirSrvFlist);
      } catch (EBufException e) {
          SystemLog.sysLog(SystemLog.LOG_EMERG,
                  "ERROR :: Worker " + threadNumber + 
                  " :: issuePreCommitRequest : " +
                  "PCM_OP_SYNC_PRE_COMMIT request to dirServTimos failed.");
          throw e;
      }
      // The returned id is stored so that a later post-commit or rollback can refer to this
      // pre-commit.
      mDirSrvTimosTransId = outFlist.get(FldTransId.getInst());
      SystemLog.sysLog(SystemLog.LOG_INFO,
                      "INFO :: Worker " + threadNumber + 
                      " :: issuePreCommitRequest : " +
                      "PCM_OP_SYNC_PRE_COMMIT to dirServTimos output flist :\n"
                      + outFlist.asString().trim());
      }

      // Source and destination requests are only sent for single batches; group batches stop after
      // the directory-server request.
      if(mAccountBatchType == AccountBatchConstants.SINGLE_TYPE)
      {
          poid = new Poid(mSrcDatabase, -1, "/account");
          srcFlist.set(FldPoid.getInst(), poid);
          for (int i = 0; i<length; i++)
          {
           String[] result = timosObjects[i].split(" ");
           String obj = result[0];
           long poidId0 = Long.parseLong(result[1]);
           // Non-uniqueness objects are marked for deletion at the source database.
           if (!obj.equals(UNIQUENESS_OBJ))
          {
           Poid objPoid = new Poid(mSrcDatabase,
                                         poidId0, obj);
          FList tmpFlist = new FList();
          tmpFlist.set(FldPoid.getInst(), objPoid); 
          tmpFlist.set(FldOpcode.getInst(), DELETE_REQUEST);
       srcFlist.setElement(FldPoids.getInst(), i, tmpFlist);
    }
          }

          if (srcFlist.getSize() > 1)
          {
      SystemLog.sysLog(SystemLog.LOG_INFO,
            "INFO :: Worker " + threadNumber +
            " :: issuePreCommitRequest : " +
            "PCM_OP_SYNC_PRE_COMMIT to srcTimos input flist :\n" +
            srcFlist.asString().trim());

      try
      {
        outFlist = mSrcTimosPortalCtx.opcode(35, srcFlist);
      } catch (EBufException e) {
        SystemLog.sysLog(SystemLog.LOG_EMERG,
          "ERROR :: Worker " + threadNumber +
          " :: issuePreCommitRequest : " +
          "PCM_OP_SYNC_PRE_COMMIT request to srcTimos failed.");
        // A failed source pre-commit first rolls back the directory-server pre-commit and clears
        // its id, so the caller's later cleanup does not roll it back twice.
        if (mDirSrvTimosTransId != null)
        {
            rollbackPreCommitRequest(mDirSrvTimosPortalCtx, mDirSrvTimosTransId);
            mDirSrvTimosTransId = null;
        }
        throw e;
      }
      // From here the source pre-commit is pending alongside any directory-server one.
      mSrcTimosTransId = outFlist.get(FldTransId.getInst());
      SystemLog.sysLog(SystemLog.LOG_INFO,
            "INFO :: Worker " + threadNumber + 
            " :: issuePreCommitRequest : " +
            "PCM_OP_SYNC_PRE_COMMIT to srcTimos output flist :\n" +
            outFlist.asString().trim());
   }
      // The same objects are marked for creation at the destination database.
      destFlist.set(FldPoid.getInst(),
         new Poid(mDestDatabase, -1, "/account")); 
    for (int i = 0; i<length; i++)
    {
      String[] result = timosObjects[i].split(" ");
      String obj = result[0];
      long poidId0 = Long.parseLong(result[1]);
      if (!obj.equals(UNIQUENESS_OBJ))
      {
        Poid objPoid = new Poid(mDestDatabase,
                                         poidId0, obj);
               FList tmpFlist = new FList();
               tmpFlist.set(FldPoid.getInst(), objPoid); 
               tmpFlist.set(FldOpcode.getInst(), CREATE_REQUEST);
         destFlist.setElement(FldPoids.getInst(), i, tmpFlist);
    }
    }

    // An empty destination request is skipped and its id stays null.
    if (destFlist.getSize() > 1)
    {
      SystemLog.sysLog(SystemLog.LOG_INFO,
                    "INFO :: Worker " + threadNumber +
                    " :: issuePreCommitRequest : " +
                    "PCM_OP_SYNC_PRE_COMMIT to destTimos input flist :\n" +
                    destFlist.asString().trim());

      try
      { 
              outFlist = mDestTimosPortalCtx.opcode(35, destFlist);
      } catch (EBufException e) {
        SystemLog.sysLog(SystemLog.LOG_EMERG,
                  "ERROR :: Worker " + threadNumber + 
                  " :: issuePreCommitRequest : " +
                  "PCM_OP_SYNC_PRE_COMMIT request to destTimos failed.");
        // A failed destination pre-commit rolls back both earlier pre-commits, in directory-server
        // then source order, before rethrowing.
        if (mDirSrvTimosTransId != null)
        {
          rollbackPreCommitRequest(mDirSrvTimosPortalCtx, mDirSrvTimosTransId);
          mDirSrvTimosTransId = null;
        }
        if (mSrcTimosTransId != null)
        {
          rollbackPreCommitRequest(mSrcTimosPortalCtx, mSrcTimosTransId);
          mSrcTimosTransId = null;
        }
        throw e;
      }
      // All three pre-commits can now be pending until issuePostCommitRequest or a rollback
      // settles them.
      mDestTimosTransId = outFlist.get(FldTransId.getInst());
      SystemLog.sysLog(SystemLog.LOG_INFO,
                    "INFO :: Worker " + threadNumber + 
                    " :: issuePreCommitRequest : " +
                    "PCM_OP_SYNC_PRE_COMMIT to destTimos output flist :\n" +
                    outFlist.asString().trim());
      }
   }
  }

  /*
   *  Issue PCM_OP_SYNC_POST_COMMIT to both source
   * and destination databases.
   */
  private void issuePostCommitRequest()
  {
    // Sends one post-commit per context that holds a pending id; failures are only logged, and all
    // three ids are cleared at the end regardless.
    FList responseFlist = null;

    FList srcFlist = new FList();
    FList destFlist = new FList();
    FList dirSrvFlist = new FList();

    // The flist gets a transaction id only when a pre-commit is pending, and the size test skips
    // the request otherwise.
    Poid poid = new Poid(mDirSrvTimosPortalCtx.getCurrentDB(), -1, "/account");
    dirSrvFlist.set(FldPoid.getInst(), poid);

    if (mDirSrvTimosTransId != null)
    { 
      dirSrvFlist.set(FldTransId.getInst(), mDirSrvTimosTransId);
    }
    if (dirSrvFlist.getSize() > 1)
    {
      SystemLog.sysLog(SystemLog.LOG_INFO,
                    "INFO :: Worker " + threadNumber +
                    " :: issuePostCommitRequest : " +
                    "PCM_OP_SYNC_POST_COMMIT to dirSrvTimos input flist :\n" +
                    dirSrvFlist.asString().trim());
      try
      {
        // PCM_OP_SYNC_POST_COMMIT
        responseFlist = mDirSrvTimosPortalCtx.opcode(36, dirSrvFlist);
        SystemLog.sysLog(SystemLog.LOG_INFO,
                      "INFO :: Worker " + threadNumber +
                      " :: issuePostCommitRequest : " +
                      "PCM_OP_SYNC_POST_COMMIT to dirSrvTimos output flist :\n" +
                      responseFlist.asString().trim());
      } catch (EBufException e)
      {
        // A failed post-commit is logged and processing continues; the database commit has already
        // happened.
        SystemLog.sysLog(SystemLog.LOG_EMERG,
                    "ERROR :: Worker " + threadNumber +
                    " :: issuePostCommitRequest : " +
                    "PCM_OP_SYNC_POST_COMMIT to dirSrvTimos failed: " + e);
      } 
    }

    // Source and destination post-commits are sent only for single batches, matching the
    // pre-commits issued for them.
    if(mAccountBatchType == AccountBatchConstants.SINGLE_TYPE)
    {

                // The source POID uses the database number from the last job_amt_t lookup, as the
                // pre-commit did.
                poid = new Poid(mSrcDatabase, -1, "/account");
                srcFlist.set(FldPoid.getInst(), poid);
    if (mSrcTimosTransId != null)
    { 
      srcFlist.set(FldTransId.getInst(), mSrcTimosTransId);
    }
    if (srcFlist.getSize() > 1)
    {
      SystemLog.sysLog(SystemLog.LOG_INFO,
                    "INFO :: Worker " + threadNumber +
                    " :: issuePostCommitRequest : " +
                    "PCM_OP_SYNC_POST_COMMIT to srcTimos input flist :\n" +
                    srcFlist.asString().trim());
      try
      {
        responseFlist = mSrcTimosPortalCtx.opcode(36, srcFlist);
        SystemLog.sysLog(SystemLog.LOG_INFO,
                      "INFO :: Worker " + threadNumber +
                      " :: issuePostCommitRequest : " +
                      "PCM_OP_SYNC_POST_COMMIT to srcTimos output flist :\n" +
                      responseFlist.asString().trim());
      } catch (EBufException e)
      {
        SystemLog.sysLog(SystemLog.LOG_EMERG,
                    "ERROR :: Worker " + threadNumber +
                    " :: issuePostCommitRequest : " +
                    "PCM_OP_SYNC_POST_COMMIT to srcTimos failed: " + e);
      } 
    }

         // The destination request mirrors the source one, using mDestDatabase and its pending id.
         destFlist.set(FldPoid.getInst(),
               new Poid(mDestDatabase, -1, "/account")); 
    if (mDestTimosTransId != null)
    { 
      destFlist.set(FldTransId.getInst(), mDestTimosTransId);
    }
    if (destFlist.getSize() > 1)
    {
      SystemLog.sysLog(SystemLog.LOG_INFO,
                    "INFO :: Worker " + threadNumber +
                    " :: issuePostCommitRequest : " +
                    "PCM_OP_SYNC_POST_COMMIT to destTimos input flist :\n" +
                    destFlist.asString().trim());
      try
      { 
        responseFlist = mDestTimosPortalCtx.opcode(36, destFlist);
        SystemLog.sysLog(SystemLog.LOG_INFO,
                      "INFO :: Worker " + threadNumber + 
                      " :: issuePostCommitRequest : " +
                      "PCM_OP_SYNC_POST_COMMIT to destTimos output flist :\n" +
                      responseFlist.asString().trim());
      } catch (EBufException e)
      {
        // Logged only; the method still clears all transaction ids after this.
        SystemLog.sysLog(SystemLog.LOG_EMERG,
                    "ERROR :: Worker " + threadNumber +
                    " :: issuePostCommitRequest : " +
                    "PCM_OP_SYNC_POST_COMMIT to destTimos failed: " + e);
      } 
   }
  }
    // The pre-commits are settled: nothing is left to roll back
    mDirSrvTimosTransId = mSrcTimosTransId = mDestTimosTransId = null;
 }

  /*
   *  Rollback the pre-commits that have not been post-committed, ignoring failures
   */
  private void rollbackPreCommitRequests()
  {
    // Rolls back pending pre-commits in directory-server, source, destination order; because all
    // three share one try, a failure in one skips those after it.
    try
    {
      if (mDirSrvTimosTransId != null)
        rollbackPreCommitRequest(mDirSrvTimosPortalCtx, mDirSrvTimosTransId);
      if (mSrcTimosTransId != null)
        rollbackPreCommitRequest(mSrcTimosPortalCtx, mSrcTimosTransId);
      if (mDestTimosTransId != null)
        rollbackPreCommitRequest(mDestTimosPortalCtx, mDestTimosTransId);
    }
    catch (Exception portalExp)
    {
    }
    // Ids are cleared in all cases, so a second call sends nothing.
    mDirSrvTimosTransId = mSrcTimosTransId = mDestTimosTransId = null;
  }

  /*
   *  Rollback the transaction
   */
  private void rollbackPreCommitRequest(PortalContext ctxController, String transId)
    throws EBufException
  {
    FList rollbackFlist = new FList();
    // The rollback request uses an account POID with id -1 in the context's current database plus
    // the pending transaction id.
    Poid poid = new Poid(ctxController.getCurrentDB(), -1, "/account");
    rollbackFlist.set(FldPoid.getInst(), poid);
    rollbackFlist.set(FldTransId.getInst(), transId);

    SystemLog.sysLog(SystemLog.LOG_INFO,
                    "INFO :: Worker " + threadNumber +
                    " :: rollbackPreCommitRequest : " +
                    "PCM_OP_SYNC_ROLLBACK input flist : \n" +
                    rollbackFlist.asString().trim());

    FList rollbackOutFlist = null;

    try {
        // PCM_OP_SYNC_ROLLBACK
        rollbackOutFlist = ctxController.opcode(37,
                rollbackFlist);
    } catch (EBufException e) {
        SystemLog.sysLog(SystemLog.LOG_EMERG,
                "ERROR :: Worker " + threadNumber +
                " :: rollbackPreCommitRequest : " + 
                "PCM_OP_SYNC_ROLLBACK to " + ctxController.getCurrentDB() +
                " failed.");
        // Rethrown so issuePreCommitRequest's callers see the error; rollbackPreCommitRequests
        // ignores it.
        throw e;
    }
    SystemLog.sysLog(SystemLog.LOG_INFO,
                    "INFO :: Worker " + threadNumber +
                    " :: rollbackPreCommitRequest : " +
                    "PCM_OP_SYNC_ROLLBACK output flist : \n" +
                    rollbackOutFlist.asString().trim());
  }
  
  /**
   * Sends event notification.
   * 
   * @param eventName name of the notification event
   * @param jobBatchId obj_id0 of the job_batch_amt_t table
   * @throws Exception
   */
  private void publishBatchID(String eventName, long jobBatchId) throws Exception {

      // Builds a notification whose event substructure carries the program name, event name, an
      // event type of the form "/event/notification/amt/<name>", an account POID and one batches
      // element holding the job batch POID.
      FList evntInFList = new FList();
      FList evntDataFList = new FList();
      FList batchesFList = new FList();

      FList inputFList = null;
      try {
          SystemLog.sysLog(
                  6,
                  "INFO :: Worker " + threadNumber
                  + " :: publishBatchID() : start ");

          evntInFList.set(FldPoid.getInst(), new Poid(
                  1L, -1L, "/account"));

          // "AMT" is the program name and eventName the string field; run() passes
          // "AccountInfoChange".
          evntDataFList.set(FldProgramName.getInst(), "AMT");
          evntDataFList.set(FldString.getInst(), eventName);

          // Example: "AccountInfoChange" gives "/event/notification/amt/AccountInfoChange", used
          // both as description and as the type of the event POID.
          String fEventDescription = "/event/notification/amt/" + eventName;

          evntDataFList.set(FldSysDescr.getInst(), fEventDescription);
          evntDataFList
          .set(FldPoid.getInst(), new Poid(1L, -1L,
                  fEventDescription));

          evntDataFList.set(FldAccountObj.getInst(), new Poid(1, 1, "/account"));

          // The job batch id becomes the id of a /job_batch/amt POID in element 0 of the batches
          // array.
          batchesFList.set(FldObject.getInst(),new Poid(1L, jobBatchId,"/job_batch/amt"));

          evntDataFList.setElement(FldBatches.getInst(), 0, batchesFList);

          // The event fields are nested under FldEvent of the top-level flist, whose own POID is
          // an account POID.
          evntInFList.set(FldEvent.getInst(), evntDataFList);

          // read-write transaction
          mPortalCtx.transactionOpen(65536);

          // The full flist is logged at debug level before sending.
          SystemLog.sysLog(SystemLog.LOG_DEBUG, "DEBUG :: Worker " + threadNumber
                  + " :: Flist before sending : \n" + evntInFList.asString());

          // Sent inside the transaction opened just above, so it is committed or aborted together
          // with it.
          sendMsgPCM(evntInFList);

          // Commit ends the transaction; the next batch opens a new one on the same context.
          mPortalCtx.transactionCommit();

      } catch (Exception e) {
          SystemLog.sysLog(SystemLog.LOG_EMERG, "Error :: Worker " + threadNumber
                  + " :: publishBatchID :" + " generate message failed.");

          SystemLog.sysLog(SystemLog.LOG_EMERG, "exception: " + e);
          e.printStackTrace(SystemLog.logPrintStream);
          // Abort the open transaction, so that the next transactionOpen on mPortalCtx works
          try {
              // Errors while aborting are ignored so that the original exception is the one
              // rethrown.
              mPortalCtx.transactionAbort();
          } catch (Exception abortExp) {
          }
          // Rethrown so run() rolls back the batch and marks it FAILED.
          throw e;
      }

  }
  

  /**
   * Method to actually send the FList to PCM.
   * 
   * @param inputFList
   * @throws Exception
   */
  private void sendMsgPCM(FList inputFList) throws Exception {

      try {
          // The flist is passed to mPortalCtx.opcode with the fixed opcode and flag values shown;
          // any failure is logged with the whole flist and rethrown.
          mPortalCtx.opcode(163,
                  128,
                  inputFList);

      } catch (Exception e) {
          SystemLog.sysLog(SystemLog.LOG_EMERG,
                  "Error :: Worker " + threadNumber
                  + " :: sendMsg :" + "Sending message failed : \n"
                  + inputFList.asString());

          SystemLog.sysLog(SystemLog.LOG_EMERG, "exception: " + e);

          e.printStackTrace(SystemLog.logPrintStream);
          throw e;
      }
  }
 

  /**
   * Creates PortalContext connection to PCM
   * @throws ConnectionException
   */
  private void createPortalContext() throws ConnectionException
  {
    try
    {
      // Uses the same connection and login-type properties as the TIMOS contexts in the
      // constructor.
      Properties props = new Properties();
      props.put(INFRANET_CONNECTION, mConfig.getInfranetConnection());
      props.put(INFRANET_LOGIN_TYPE, mConfig.getInfranetLoginType());
      // Assigned before connecting, so mPortalCtx is not null even if connect throws.
      mPortalCtx = new PortalContext();
      mPortalCtx.connect(props);

    }
    catch (EBufException e)
    {
      SystemLog.sysLog(SystemLog.LOG_EMERG,
              "Error :: Worker " + threadNumber + " :: createPortalContext :" +
              " Unable to connect to CM.");

      SystemLog.sysLog(SystemLog.LOG_EMERG,"exception: " + e);
      e.printStackTrace(SystemLog.logPrintStream);
      // The EBufException is logged and replaced by a ConnectionException, which makes the
      // constructor end the process.
      throw new ConnectionException();
    }
  }
}
