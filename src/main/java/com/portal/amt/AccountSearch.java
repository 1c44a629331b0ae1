package com.portal.amt;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

/**
 * AccountSearch class that carry out the account search submitted by the AMT user 
 *
 */
public class AccountSearch
{
	// The left-most 20 bits of a POID DB Id is reserved for the 
	// purging algorithm
	public static final int PURGING_BITS_START = 44;
	/**
	 * 86,400 seconds. Whole days since the epoch form the purge value for QUICK poids; for
	 * example, 864,000 seconds gives 10.
	 */
	public static final int NUMBER_OF_SECS_PER_DAY = 24 * 60 * 60;

	private AmtConfig  mAmtConfig = null;
	
	private PreparedStatement mJobInsertStmt = null;
	private PreparedStatement mAmtJobInsertStmt = null;
	private PreparedStatement mJobBatchInsertStmt = null;
	private PreparedStatement mJobBatchAmtInsertStmt = null;

	private MultidbInstance mDefaultMultidbInstance = null;
	private Connection mDefaultConnection = null;
	private String userName = null;

	private CallableStatement mGetNewPoidProc = null;

	/**
	 * Constructor - open database connection and setup the default prepared 
	 * statements used in the estimation and search operations 
	 *
	 * @param amtConfig main AMT configuration class 
	 */
	public AccountSearch (AmtConfig amtConfig)
	{
		mAmtConfig = amtConfig;
		mDefaultMultidbInstance = amtConfig.getPrimaryMultidbInstance();

		mDefaultConnection = DbConnect.getConnection (
			mDefaultMultidbInstance.mUserName,
			mDefaultMultidbInstance.mUserPassword,
			mDefaultMultidbInstance.mInstanceName);

		// Get username of account search requester
		userName = System.getProperties().getProperty("user.name");

		try
		{
			// Create prepared statement for insertion into /job/amt
			mJobInsertStmt = mDefaultConnection.prepareStatement ("INSERT INTO job_t " +
				"(poid_db,poid_id0,poid_type,poid_rev,name, " +
				"job_creation_t, batch_cnt) " +
				"VALUES ( 1, ?, '/job/amt', 1, ?, ?, ? ) ");
			
			// The OS user name is fixed into the statement text once, at construction. Every job
			// row is tagged with it, and delete, enable and enableBatch only match rows carrying
			// the same name.
			mAmtJobInsertStmt = mDefaultConnection.prepareStatement ("INSERT INTO job_amt_t " +
				"(obj_id0, user_name, src_database, dest_database, " + 
				"batch_size, status, spec_contents) " +
				"VALUES ( ?, '" + userName + "', " +  
				"?, " +
				"?, " +
				"?, " + 
				"?, " + 
				"? ) ");

			// Create prepared statement for insertion into /job_batch
			mJobBatchInsertStmt = mDefaultConnection.prepareStatement ("INSERT INTO job_batch_t " +
				"(poid_db,poid_id0,poid_type,poid_rev,batch_num, " +
				"account_cnt, job_obj_db, job_obj_id0, job_obj_type, " + 
				"job_obj_rev ) " + 
				"VALUES ( 1, ?, '/job_batch/amt', 1, ?, ?, 1, ?, " +
				"'/job/amt', 1 ) ");

			// Create prepared statement for insertion into /job_batch_amt
			mJobBatchAmtInsertStmt = mDefaultConnection.prepareStatement ("INSERT INTO job_batch_amt_t " +
				"(obj_id0, status, batch_type, group_id, group_status ) " +
				"VALUES ( ?, ?, ?, ?, ? ) ");

			// Create prepared statements used for connection operation like 
			// getNewPoid 
			mGetNewPoidProc = mDefaultConnection.prepareCall ("{CALL pin_sequence.get_new_poid_id(?, ?, ?, 0)}");
		} 
		catch (Exception ex)
		{
			// Any failure while preparing the statements ends the whole process with exit status
			// 214, so an AccountSearch that is constructed always has every shared statement
			// ready.
			SystemLog.sysLog (SystemLog.LOG_EMERG, "exception: "+ex);	
			ex.printStackTrace (SystemLog.logPrintStream);
			System.exit (AmtConfig.INIT_ERROR);
		}
	}

	/**
	 * Retrieve the next POID for the passed POID type oracle sequence
	 *
	 * @param poidType poid type oracle specification in string format 
	 * 
	 * @return newPoid the new POID that has been retrieved 
	 */
	private long getNewPoid (String poidType)
		throws SQLException
	{
		long newPoid = 0;

		// Storage POID type 
		int shortPoidType = -2;

		// POID DB Id
		long curTime = System.currentTimeMillis() / 1000;
		long purgingBits = 0;

		// Set output parameter of getNewPoid procedure 
		mGetNewPoidProc.registerOutParameter (1, Types.BIGINT);	
		// Both out parameters are registered before each call. The fourth procedure argument is
		// fixed at 0 in the call text.
		mGetNewPoidProc.registerOutParameter (2, Types.INTEGER);
		
		// Set input parameter to getNewPoid procedure 
		mGetNewPoidProc.setString (3, poidType);

		// Execute the procedure call 
		mGetNewPoidProc.executeQuery();

		// Retrieve return values 
		newPoid = mGetNewPoidProc.getLong (1);
		shortPoidType = mGetNewPoidProc.getInt (2);		

		// The short poid type from the procedure decides what goes into the top 20 bits, which
		// start at bit 44.
		switch (shortPoidType)
		{
			// 0 = NORMAL
			case 0:
				// NORMAL sets a purge value of 1, which ORs 1 << 44 = 17,592,186,044,416 into the
				// id.
				purgingBits = 1;
				break;

			// 1 = QUICK
			case 1:
				// QUICK stores the day number. For example, curTime 864,000 gives 10, and 10 << 44
				// is ORed in. Twenty bits hold day numbers up to 1,048,575.
				purgingBits = curTime / NUMBER_OF_SECS_PER_DAY;
				break;

			// -1 = VOLATILE
			default:
				// Any code other than 0 or 1 leaves the sequence id as returned, with no purge
				// bits.
				purgingBits = 0;
				break; 
		}

		// OR the current newPoid with the purging bits
		newPoid |= (purgingBits << PURGING_BITS_START);

		return newPoid;		
	}

	/**
	 * Insert an entry into /job_batch and /job_batch_amt tables 
	 *
	 * @param jobBatchPoid POID of the batch object
	 * @param batchNum batch number
	 * @param batchSize number of accounts in the batch
	 * @param status status of the batch
	 * @param jobPoid POID of the batch's job object
	 * @param batchType batch of group
	 * @param groupId the group id a group batch belongs to  
	 *
	 * @return none	
	 */
	private void insertAmtJobBatch (
		long jobBatchPoid,
		int batchNum,
		int batchSize,
		int status,
		long jobPoid,
		int batchType,
		int groupId)
		throws SQLException
	{
		// Insert a record into the job_batch_t table
		mJobBatchInsertStmt.setLong (1, jobBatchPoid);
		// The rows are only queued here. start() executes both batches after the /job row is
		// inserted, so a search with zero accounts never writes job_batch_t rows.
		mJobBatchInsertStmt.setInt (2, batchNum);
		mJobBatchInsertStmt.setInt (3, batchSize);
		mJobBatchInsertStmt.setLong (4, jobPoid);
		mJobBatchInsertStmt.addBatch();

		// Insert a record into the job_batch_amt_t table
		// /job_batch_amt table is in the AMT_EXT module which is used to 
		// define AMT specific fields on the /job_batch table.
		mJobBatchAmtInsertStmt.setLong (1, jobBatchPoid);
		mJobBatchAmtInsertStmt.setInt (2, status);
		mJobBatchAmtInsertStmt.setInt (3, batchType);
		mJobBatchAmtInsertStmt.setInt (4, groupId);
		// Plain search batches (type 1) get a NULL group_status. Group batches (type 2) get 1.
		if (batchType == AccountBatchConstants.SINGLE_TYPE)
		{
			mJobBatchAmtInsertStmt.setNull (5, Types.INTEGER);	
		}
		else
		{
			mJobBatchAmtInsertStmt.setInt (5, AccountGroupConstants.NOT_PROCESSED);
		}
		mJobBatchAmtInsertStmt.addBatch();
	}

	/**
	 * Insert an entry into the /job and /job_amt tables 
	 *
	 * @param jobPoid POID of the job object
	 * @param searchSpec account search specifications
	 * @param status status of the job
	 * @param batchCount number of batches contained in the job
	 *
	 * @return none	
	 */
	private void insertAmtJob (
		long jobPoid,
		AccountSearchSpec searchSpec,
		int status,
		int batchCount)
		throws SQLException
	{
		String jobDetails = null;
	
		// Insert a record into /job_t
		mJobInsertStmt.setLong (1, jobPoid);
		
		Object searchSpecFileNameStmt = null;	
			File searchSpecFile = new File 
				(searchSpec.getSearchSpecFileName());	
			// Only the last path element is kept, so directories never reach the job name.
			String searchSpecFileName = searchSpecFile.getName();
		searchSpecFileNameStmt = null;
			
		// The stored job name is at most 31 characters. A 40-character file name keeps its first
		// 31.
		if (searchSpecFileName.length() < 32)
		{
			mJobInsertStmt.setString (2, searchSpecFileName);
		}
		else
		{
			mJobInsertStmt.setString (2, 
				searchSpecFileName.substring (0, 31));	
		}
		
		// Convert the creation time to seconds since Unix epoch
		long jobCreationTime = System.currentTimeMillis() / 1000;	
		mJobInsertStmt.setLong (3, jobCreationTime);
		
		// Set the batch count
		mJobInsertStmt.setInt (4, batchCount);
		
		// Proceed with insert
		mJobInsertStmt.executeUpdate();

		// Insert a record into /job/amt_t
		mAmtJobInsertStmt.setLong (1, jobPoid);	
		mAmtJobInsertStmt.setString (2, searchSpec.getSrcMultidbInstance().mInfranetName);
		mAmtJobInsertStmt.setString (3, searchSpec.getDestMultidbInstance().mInfranetName);
		mAmtJobInsertStmt.setInt (4, searchSpec.getBatchSize());
		mAmtJobInsertStmt.setInt (5, status);

		// Store the job specification details in a field in the job_amt table

		// We are only interested in a subset of the options for the account 
		// that was specified to start the job
		
		Object productNameStmt = null;
			// An absent product name is stored as an empty value rather than the text "null". The
			// creation dates and account_status below have no such guard and print "null" when
			// absent.
			String productName = "";
			if (searchSpec.getVariableValue ("product_name") != null)
			{
				// Product names of 255 characters or more are cut to their first 254.
				if (searchSpec.getVariableValue ("product_name").length() < 255)
				{
					productName = searchSpec.getVariableValue ("product_name");
				}
				else
				{
					productName = searchSpec.getVariableValue ("product_name").substring (0, 254);
				}	
			}
		productNameStmt = null;

		Object billingDayOfMonthStmt = null;
			String billingDayOfMonth = "";
			if (searchSpec.getVariableValue ("bill_day_of_month") != null)
			{
				billingDayOfMonth = searchSpec.getVariableValue ("bill_day_of_month");
			}
		billingDayOfMonthStmt = null;	

		Object maxAccountsStmt = null;
			String maxAccounts = "";
			if (searchSpec.getVariableValue ("max_accounts") != null)
			{
				maxAccounts = searchSpec.getVariableValue ("max_accounts");
			}
		maxAccountsStmt = null;	

		Object migrationModeStmt = null;
			String migrationMode = "";
			if (searchSpec.isInclusiveMigrationMode())
			{
				migrationMode = "IncludeAccountGroup";
			}
			else	
			{
				migrationMode = "ExcludeAccountGroup";
			}
		migrationModeStmt = null;

		int maxGroupSize = searchSpec.getMaxGroupSize();

		// Each option is placed after a "\n\r" pair, so the stored text starts with a line break.
		jobDetails = "\n\r start_creation_date = " + 
			searchSpec.getVariableValue ("start_creation_date") + 
			"\n\r end_creation_date = " + 
			searchSpec.getVariableValue ("end_creation_date") + 
			"\n\r product_name = " + 
			productName + 
			"\n\r account_status = " + 
			searchSpec.getVariableValue ("account_status") + 
			"\n\r bill_day_of_month = " + 
			billingDayOfMonth + 
			"\n\rmax_accounts = " +
			maxAccounts +
			"\n\r migration_mode = " +
			migrationMode +
			"\n\r max_group_size = " + 
			maxGroupSize;

		mAmtJobInsertStmt.setString (6, jobDetails);

		// Proceed with the insert
		mAmtJobInsertStmt.executeUpdate();
	}

	/**
	 * Delete an existing job object and its associated info, including its
	 * batches and the associated entries in the job_batch_accounts_t and
	 * amt_base_detail_t tables.
	 *
	 * @param jobId POID ID of the job to be deleted	
	 *
	 * @return returnCode the return code of the method invocation
	 */
	public int delete (String jobId)
	{
		// Return codes: 207 means no job with this id exists for the current user, 107 means the
		// job was deleted, and 205 means an SQL error was rolled back.
		int returnCode = 0;
		int runNumber = 0;
		try
		{
			// Job ids are numeric; anything else is rejected before it reaches the SQL text
			if (jobId != null && !jobId.matches ("-?\\d+"))
			{
				// Throwing here sends a malformed id through the catch block below, so it is
				// rolled back and reported as 205 like any other SQL failure.
				throw new SQLException ("invalid job id: " + jobId);
			}

			// Create a statement for queries that will be run
			// against the operational MultiDB instance table
			Statement selectStmt = mDefaultConnection.createStatement();

			// Get source database and destination database information for the 
			// account of the user running the job

			ResultSet job_amt = selectStmt.executeQuery("SELECT src_database, dest_database" +
				" FROM job_amt_t WHERE user_name = '" + userName + "' AND " + 
				"obj_id0 = " + jobId);

			// The lookup only matches jobs owned by the current OS user. A job belonging to
			// someone else is reported as 207 and nothing is deleted.
			if (! job_amt.next())  // Should've been able to fetch the row
			{
				System.out.println(mAmtConfig.getMsg (AmtConfig.OPERATION_PERM_ERROR));
				returnCode = AmtConfig.OPERATION_PERM_ERROR;
			}
			else   // Fetched the job row properly
			{
				MultidbInstance srcMultidbInstance = mAmtConfig.getMultidbInstance (job_amt.getString(1));	
				MultidbInstance destMultidbInstance = mAmtConfig.getMultidbInstance (job_amt.getString(2));

				// Determine the proper database suffix strings
				String srcDbSuffix = null;
				// An empty suffix means the instance is the primary one. Otherwise "@" plus the
				// instance name is appended to each object name, so the statement is addressed to
				// that instance.
				if (srcMultidbInstance.mInstanceName.equals (mDefaultMultidbInstance.mInstanceName))
				{
					srcDbSuffix = "";
				}
				else
				{
					srcDbSuffix = "@" + srcMultidbInstance.mInstanceName;
				}

				String destDbSuffix = null;
				if (destMultidbInstance.mInstanceName.equals (mDefaultMultidbInstance.mInstanceName))
				{
					destDbSuffix = "";
				}
				else
				{
					destDbSuffix = "@" + destMultidbInstance.mInstanceName;
				}

				// Create a statement to be used for deleting and updating 
				// objects from the source instance
				Statement updateStmt = mDefaultConnection.createStatement ();	

				// Start preparing the call to delete the info for the accounts 
				// in a batch

				CallableStatement mAmtdeleteAccountBatchProc =  
					mDefaultConnection.prepareCall ("{call amt_mv.delete_account_batch" + 
					srcDbSuffix + "(?,?,?,?)}");	

				// Now, go through the delete operation in a per-batch manner
				// enforcing data conistency.  Log out the status of the 
				// procedure into the log file

				// Retrieve all job batches associated with the passed ID
				// whose status is 3 or 6
				job_amt = selectStmt.executeQuery("SELECT a.poid_id0 FROM job_batch_t a," +
					" job_batch_amt_t b WHERE ( b.status = 3 OR b.status = 6 ) AND a.poid_id0 = b.obj_id0 AND " + 
					" job_obj_id0 = " + jobId);

				// Only batches with status 3 or 6 have account data removed by the source
				// procedure. Each batch is committed on its own, so a failure later in the loop
				// leaves earlier batches already deleted and marked 5.
				while (job_amt.next ())		
				{
					// Set input parameters
					mAmtdeleteAccountBatchProc.setLong (1, Long.parseLong (jobId));
					// The batch's poid id from job_batch_t is the second argument. The first is
					// the job id parsed as a long.
					mAmtdeleteAccountBatchProc.setLong (2, job_amt.getLong(1));
					mAmtdeleteAccountBatchProc.setString (3, srcMultidbInstance.mMoverLogFileFlag);
					mAmtdeleteAccountBatchProc.setString (4, srcMultidbInstance.mMoverLogFileDir);
		
					// Execute proc
					mAmtdeleteAccountBatchProc.executeUpdate();
	
					// Mark the batch as deleted (status == 5)
					updateStmt.executeUpdate("UPDATE job_batch_amt_t " +
						" SET status = 5 WHERE obj_id0 in  " +
						" (SELECT poid_id0 FROM job_batch_t " +
						"   WHERE job_obj_id0 = " + jobId + 
						"   AND poid_id0 = " + job_amt.getLong (1) + ")"); 
		
					// Commit
					mDefaultConnection.commit();

					// Log info to log file
					SystemLog.sysLog (SystemLog.LOG_DEBUG, 
						"deleted account data for job = " + jobId + 
						", batch = " + job_amt.getLong (1) + 
						" in source instance=" + srcMultidbInstance.mInstanceName);
					System.out.println ("deleted account data for batch = " + job_amt.getLong (1));
				}
		
				// Now, start deleting the records for a the job that was 
				// just deleted

				// Delete records from /job_batch_amt_t
				int count = selectStmt.executeUpdate("DELETE job_batch_amt_t" + 
					" WHERE obj_id0 in " +	
					" (SELECT poid_id0 FROM job_batch_t" +
					" WHERE job_obj_id0 = " + jobId + ")");
				// The job_batch_amt_t delete finds its rows through job_batch_t, so it must run
				// before job_batch_t is emptied below.
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "deleted " + 
					count + " AMT account batches (/job_batch/amt) " +
					"(primary MultiDB instance)");
		
				// Delete records from /job_batch_t
				count = selectStmt.executeUpdate("DELETE job_batch_t " +
					"WHERE job_obj_id0 = " + jobId);
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "deleted " + 
					count + " AMT account batches (/job_batch) " +
					"(primary MultiDB instance)");		

				// Delete records from /job_amt_t
				selectStmt.executeUpdate("DELETE job_amt_t " + 
					"WHERE user_name = '" + userName + "' AND " +	
					" obj_id0 = " + jobId);
			
				// Delete records from /job_t
				selectStmt.executeUpdate("DELETE job_t WHERE poid_id0 = " + jobId);

				// Delete records from job_batch_accounts_t
				count = selectStmt.executeUpdate("DELETE job_batch_accounts_t" + 
					srcDbSuffix + " WHERE job_id = " + jobId);
				// Rows are removed from both the source and the destination copies. When both are
				// the same instance, the second delete simply reports 0 rows.
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "deleted " + count + 
					" AMT account details (source MultiDB instance)");
				count = selectStmt.executeUpdate("DELETE job_batch_accounts_t" + 
					destDbSuffix + " WHERE job_id = " + jobId);
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "deleted " + count + 
					" AMT account details (destination MultiDB instance)");

				// If neither the job's source MultiDB instance nor its 
				// destination MultiDB instance is the primary MultiDB 
				// instance then also delete the records from the table 
				// without any suffix.
				if (!(
				    srcMultidbInstance.mInstanceName.equals (mDefaultMultidbInstance.mInstanceName) || 
					destMultidbInstance.mInstanceName.equals (mDefaultMultidbInstance.mInstanceName))
				   )
				{
					// start() writes a third copy into the primary instance only when neither side
					// is primary, so this delete mirrors that same condition.
					count = selectStmt.executeUpdate("DELETE job_batch_accounts_t" + 
						" WHERE job_id = " + jobId);
					SystemLog.sysLog (SystemLog.LOG_DEBUG, "deleted " + count + 
						" AMT account details (primary MultiDB instance)");
				}

				// Delete records from amt_base_detail_t
				count = selectStmt.executeUpdate("DELETE amt_base_detail_t" + 
					srcDbSuffix + " WHERE job_id = " + jobId);
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "deleted " + 
					count + " AMT base details (source MultiDB instance)");
				count = selectStmt.executeUpdate("DELETE amt_base_detail_t" + 
					destDbSuffix + " WHERE job_id = " + jobId);
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "deleted " + 
					count + " AMT base details (destination MultiDB instance)");

				// Delete records from amt_account_batch_table_t
				count = selectStmt.executeUpdate("DELETE amt_account_batch_table_t " + 
					" WHERE job_id = " + jobId);
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "deleted " + count + 
					" records from amt_account_batch_table_t " + 
					"(primary MultiDB instance)");
	
				// Commit
				mDefaultConnection.commit();
				updateStmt.close();
				mAmtdeleteAccountBatchProc.close();
				// All job, batch and detail deletes commit together here. The per-batch procedure
				// work was already committed inside the loop.
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "commit: delete job = "+jobId);
		
				System.out.println(mAmtConfig.getMsg (AmtConfig.DELETE_JOB_SUCC));	
				returnCode = AmtConfig.DELETE_JOB_SUCC;
			} 

			// Close result set and statement
			job_amt.close();
			selectStmt.close();
		}
		catch (SQLException ex)
		{
			SystemLog.sysLog (SystemLog.LOG_DEBUG, "exception: "+ex);
			try
			{
				// The rollback only undoes work since the last commit, so batches already
				// committed in the loop stay deleted.
				mDefaultConnection.rollback();
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "rollback: delete job = "+jobId);
		
				System.out.println(mAmtConfig.getMsg (AmtConfig.OPERATION_ROLLBACK_ERROR));	
				returnCode = AmtConfig.OPERATION_ROLLBACK_ERROR;
			}
			catch (SQLException sqlex)
			{
				sqlex.printStackTrace (SystemLog.logPrintStream);
			}
		}

		return returnCode;
	}

	/**
	 * Enable a job by setting its status to 1 in the job_amt_t table
	 *
	 * @param jobId POID ID of the job to be re-enabled
	 *
	 * @return returnCode the return code of the method invocation
	 */
	public int enable (String jobId)
	{
		int returnCode = 0;
		int runNumber = 0;
		try
		{
			// Job ids are numeric; anything else is rejected before it reaches the SQL text
			if (jobId != null && !jobId.matches ("-?\\d+"))
			{
				throw new SQLException ("invalid job id: " + jobId);
			}

			// Create a statement for queries that will be run
			// against the database
			Statement updateStmt = mDefaultConnection.createStatement ();	

			// Update the job status and check how many records were updated in /job_amt
			int count = updateStmt.executeUpdate("UPDATE job_amt_t " + 
				"SET status = 1 WHERE user_name = '" + userName + "' AND " +	
				"obj_id0 = " + jobId);

			// Exactly one row must change. Zero means the id is unknown or the job belongs to
			// another user.
			if (count != 1)
			{
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "rollback: enable job = "+jobId);
				System.out.println(mAmtConfig.getMsg (AmtConfig.OPERATION_PERM_ERROR));
				returnCode = AmtConfig.OPERATION_PERM_ERROR;
				mDefaultConnection.rollback();		
			}
			else  // Updated one row only - OK
			{
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "commit: enable job = "+jobId);
				System.out.println(mAmtConfig.getMsg (AmtConfig.ENABLE_JOB_SUCC));
				returnCode = AmtConfig.ENABLE_JOB_SUCC;
				mDefaultConnection.commit();
			}
	
			// Commit
			mDefaultConnection.commit();
			SystemLog.sysLog (SystemLog.LOG_DEBUG, "commit: enable job = "+jobId);
	
			// Close statement
			updateStmt.close();
		}
		catch (SQLException ex)
		{
			SystemLog.sysLog (SystemLog.LOG_DEBUG, "exception: "+ex);
			try
			{
				mDefaultConnection.rollback();
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "rollback: enable job = "+jobId);
				
				System.out.println(mAmtConfig.getMsg (AmtConfig.OPERATION_ROLLBACK_ERROR));
				returnCode = AmtConfig.OPERATION_ROLLBACK_ERROR;	
			}
			catch (SQLException sqlex)
			{
				sqlex.printStackTrace (SystemLog.logPrintStream);
			}
		}

		return returnCode;
	}

	/**
	 * Enable a batch of a job by setting the batch's status from 4 to 1 and
	 * the job's status to 0 unless the job's status is 2.
	 *
	 * @param jobId POID ID of the job to be re-enable
	 * @param batchNum number of the batch that will have its status changed
	 *
	 * @return returnCode the return code of the method invocation
	 */
	public int enableBatch (String jobId, String batchNum)
	{
		int returnCode = 0;
		int runNumber = 0;
		int updateCount = 0;
		try
		{
			// Job and batch ids are numeric; anything else is rejected before it reaches the SQL text
			if ((jobId != null && !jobId.matches ("-?\\d+")) || (batchNum != null && !batchNum.matches ("-?\\d+")))
			{
				throw new SQLException ("invalid job id or batch number: " + jobId + ", " + batchNum);
			}

			// Create a statement for queries that will be run
			// against the database
			Statement updateStmt = mDefaultConnection.createStatement ();	

			// Set the job status to 0 unless its status is 2
			int jobUpdateCount = updateStmt.executeUpdate("UPDATE job_amt_t " + 
				"SET status = 0 " +	
				"WHERE user_name = '" + userName + "' AND " +	
				"obj_id0 = " + jobId + " AND " + 
				"status != " + 2);

			// Update the status of the batch from 4 to 1.  If nothing
			// gets updated, then the status of the batch must be 
			// something other than 4
			int batchUpdateCount = updateStmt.executeUpdate("UPDATE job_batch_amt_t " + 
				"SET status = 1 " +	
				"WHERE status = 4 AND " + 
				"obj_id0 = " +
				" (SELECT poid_id0 FROM job_batch_t" +
				" WHERE batch_num = " + batchNum + 
				" AND job_obj_id0 = " + jobId + ")");

			// Both updates must hit exactly one row, or neither is kept. A job whose status is 2
			// matches no row in the first update, so the call rolls back and returns 207. A batch
			// whose status is not 4 does the same.
			if (jobUpdateCount != 1 || batchUpdateCount != 1)
			{
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "rollback: enable job = " + jobId + 
					", batch = " + batchNum);
				System.out.println(mAmtConfig.getMsg (AmtConfig.OPERATION_PERM_ERROR));
				returnCode = AmtConfig.OPERATION_PERM_ERROR;
				mDefaultConnection.rollback();		
			}
			else  // Updated one row only - OK
			{
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "commit: enable job = " + jobId + 
					", batch = " + batchNum);
				System.out.println(mAmtConfig.getMsg (AmtConfig.ENABLE_BATCH_SUCC));
				returnCode = AmtConfig.ENABLE_BATCH_SUCC;
				mDefaultConnection.commit();
			}
	
			// Close statement
			updateStmt.close();
		}
		catch (SQLException ex)
		{
			SystemLog.sysLog (SystemLog.LOG_DEBUG, "exception: "+ex);
			try
			{
				mDefaultConnection.rollback();
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "rollback: enableBatch job = " + 
					jobId + ", batch = " + batchNum);
				System.out.println(mAmtConfig.getMsg (AmtConfig.OPERATION_ROLLBACK_ERROR));
				returnCode = AmtConfig.OPERATION_ROLLBACK_ERROR;	
			}
			catch (SQLException sqlex)
			{
				sqlex.printStackTrace (SystemLog.logPrintStream);
			}
		}

		return returnCode;
	}

	/**
	 * Purges entries regarding a Portal instance from the source 
	 * MultiDB instance repositories 
	 * 
	 * @param infranetName of database to purge entries for
	 *
	 * @return returnCode the return code of the method invocation
	 */
	public int purge (String infranetName)
	{
		int returnCode = 0;

		// Fetch multidb instance details
		MultidbInstance pri_multidbInstance = mAmtConfig.getPrimaryMultidbInstance();
		MultidbInstance multidbInstance = mAmtConfig.getMultidbInstance (infranetName);

		try
		{
			Object cleanupInstanceStmt = null;

			// Parameters: (1) error code, (2) infranet name,
			// (3) has pri database sequence info, (4) instance name,
			// (5) flag for creation of log file, (6) log file dir
			CallableStatement mCleanupInstanceProc =
				mDefaultConnection.prepareCall ("{? = call cleanup_instance(?,?,?,?,?)}");

			// Set out parameter
			mCleanupInstanceProc.registerOutParameter (1, Types.INTEGER);

			// Set input parameters
			mCleanupInstanceProc.setString (2, infranetName);
			// "Y" is passed only when the purged name is the primary instance's Infranet name.
			if (pri_multidbInstance.mInfranetName.equals (infranetName))
			{
				mCleanupInstanceProc.setString (3, "Y");	
			}
			else
			{
				mCleanupInstanceProc.setString (3, "N");	
			}	
			mCleanupInstanceProc.setString (4, multidbInstance.mInstanceName);
			mCleanupInstanceProc.setString (5, multidbInstance.mMoverLogFileFlag);
			mCleanupInstanceProc.setString (6, multidbInstance.mMoverLogFileDir);

			// Execute the procedure call
			mCleanupInstanceProc.executeUpdate();

			// Retrieve return values
			mCleanupInstanceProc.getInt (1);

			// Note: we don't bother to check the return value of the 
			// procedure, because user doesn't really care.  User just wants 
			// the entries created by the system to be gone.

			System.out.println(mAmtConfig.getMsg (AmtConfig.PURGE_DATABASE_SUCC));
			returnCode = AmtConfig.PURGE_DATABASE_SUCC;

			// Close the statement
			mCleanupInstanceProc.close();
		}
		catch (SQLException ex)
		{
			// Only SQL errors give 205. Whatever the procedure itself returns is not checked.
			System.out.println(mAmtConfig.getMsg (AmtConfig.OPERATION_ROLLBACK_ERROR));
			returnCode = AmtConfig.OPERATION_ROLLBACK_ERROR;	
		}

		return returnCode;	
	}

	/**
	 * Start executing the account search specified by the source database, 
	 * destination database, batch size and account search SQL.  Build appropriate
	 * AMT specific records in the job_batch_accounts_t table for the accounts
	 * that are the results of the account search
	 *
	 * @param searchSpec account search specifications
	 * @param groupSearchSpec account group search specifications
	 *
	 * @return jobId the Poid ID of the successfully submitted job	
	 */
	public long start (
		AccountSearchSpec searchSpec,
		AccountSearchSpec groupSearchSpec)
		throws SQLException, EmptyResultSetException
	{
		MultidbInstance srcMultidbInstance = searchSpec.getSrcMultidbInstance();
		MultidbInstance destMultidbInstance = searchSpec.getDestMultidbInstance(); 
		int batchSize = searchSpec.getBatchSize();
		searchSpec.getSearchSpecFileName();

		// Determine the value of the job_batch_accounts_t database field
		// that should be populated with the number of the database
		// that the account lives in.  
		String dbNumberInString = srcMultidbInstance.mInfranetName.substring ("0.0.0.".length());
		int databaseNumber = Integer.parseInt (dbNumberInString);

		// Determine the proper database suffix strings
		String srcDbSuffix = null;
		Connection searchConn = null;
		// A source on the primary instance reuses the default connection. Any other source gets
		// its own connection, which is used only to run the searches. All inserts go through the
		// default connection using the suffixed table names.
		if (srcMultidbInstance.mInstanceName.equals (mDefaultMultidbInstance.mInstanceName))
		{
			srcDbSuffix = "";
			searchConn = mDefaultConnection;	
		}
		else
		{
			srcDbSuffix = "@" + srcMultidbInstance.mInstanceName;
			searchConn = DbConnect.getConnection (
				srcMultidbInstance.mUserName,
				srcMultidbInstance.mUserPassword,
				srcMultidbInstance.mInstanceName);
		}

		String destDbSuffix = null;
		if (destMultidbInstance.mInstanceName.equals (mDefaultMultidbInstance.mInstanceName))
		{
			destDbSuffix = "";
		}
		else
		{
			destDbSuffix = "@" + destMultidbInstance.mInstanceName;
		}

		// Variable to hold the POID DB number, POID type, POID ID, POID Rev 
		// information retrieved while "counting" the number of accounts 
		// that will be part of the job
		long jobPoid = 0;
		long jobBatchPoid = 0;

		try
		{
			// Prepare the insert statement for the job_batch_accounts_t table
			// of the destination MultiDB instance
			PreparedStatement destInsertStmt = mDefaultConnection.prepareStatement (
                "INSERT INTO job_batch_accounts_t" + destDbSuffix + " ("  +
                "obj_id0, " +
				"rec_id, " +
                "account_num, " +
				"account_obj_db, " +
                "account_obj_id0, " + 
				"account_obj_type, " +
                "account_obj_rev, " +
				"batch_num, " +
				"job_id ) " +
                "VALUES ( " +
                "?, " +
                "?, " + 
				"?, " +
				"?, " + 
				"?, " + 
				"'/account', " +
				"1, " +
				"?, " + 
				"? ) "
				);

			// Prepare the insert statement for the job_batch_accounts_t table
			// of the source MultiDB instance
			PreparedStatement srcInsertStmt = mDefaultConnection.prepareStatement (
                "INSERT INTO job_batch_accounts_t" + srcDbSuffix + " ("  +
                "obj_id0, " +
				"rec_id, " +
                "account_num, " +
				"account_obj_db, " +
                "account_obj_id0, " + 
				"account_obj_type, " +
                "account_obj_rev, " +
				"batch_num, " +
				"job_id ) " +
                "VALUES ( " +
                "?, " +
                "?, " + 
				"?, " +
				"?, " + 
				"?, " + 
				"'/account', " +
				"1, " +
				"?, " + 
				"? ) "
				);

			// Prepare the insert statement for the job_batch_accounts_t table
			// of the primary MultiDB instance, needed only if neither the 
			// source MultiDB instance nor the destination MultiDB instance 
			// is the primary MultiDB instance
			PreparedStatement priInsertStmt = null;	
			// The primary copy is needed only when neither the source nor the destination is the
			// primary instance. Otherwise one of the two copies above already lives there.
			if (!(
				srcMultidbInstance.mInstanceName.equals (mDefaultMultidbInstance.mInstanceName) || 
				destMultidbInstance.mInstanceName.equals (mDefaultMultidbInstance.mInstanceName))
			   )
			{
				priInsertStmt = mDefaultConnection.prepareStatement (
				"INSERT INTO job_batch_accounts_t (" +
				"obj_id0, " +
				"rec_id, " +
				"account_num, " +
				"account_obj_db, " +
				"account_obj_id0, " +
				"account_obj_type, " +
				"account_obj_rev, " +
				"batch_num, " +
				"job_id ) " +
				"VALUES ( " +
				"?, ?, ?, ?, ?, '/account', 1, ?, ? ) "
                );
			}

			Statement searchStmt = null;
			
				// Get a statement from the search conn to run the account search
				searchStmt = searchConn.createStatement();
			
				// Retrieve a poid from the local POID database that will be used as the
				// identifier for the /job object
				jobPoid = getNewPoid ("/job_batch");

				// Retrieve a poid from the local POID database that will be used as the
				// identifier for the /job_batch object
				jobBatchPoid = getNewPoid ("/job_batch");

				// Run the account search; if it yields no accounts the job 
				// submission fails further below
				SystemLog.sysLog (SystemLog.LOG_INFO, "begin account search");
				// Column 1 of the search SQL must be the account's poid id, because every row is
				// read with getLong(1).
				ResultSet accountsRs = searchStmt.executeQuery (searchSpec.getAccountSearchSql());
				SystemLog.sysLog (SystemLog.LOG_INFO, "end account search");

				// Setup for batching
				int intBatchNum = 1;
				int intIndBatchSize = 0;
				int intTotalAcctCount = 0;
	SystemLog.sysLog (SystemLog.LOG_INFO, "begin account search result set processing");
				// Go through each account and populate the job_batch_accounts_t table 
				// of the source database
				while (accountsRs.next())
				{
					intTotalAcctCount++;
					intIndBatchSize++;

					// Set parameters to source dbase databinding
					srcInsertStmt.setLong (1, jobBatchPoid);
					// rec_id counts from 0 across the whole job, while account_num counts from 1
					// within the batch. With a batch size of 100, the 150th account gets rec_id
					// 149, account_num 50 and batch 2.
					srcInsertStmt.setInt (2, intTotalAcctCount - 1);
					srcInsertStmt.setInt (3, intIndBatchSize);	
					srcInsertStmt.setInt (4, databaseNumber);
					srcInsertStmt.setLong (5, accountsRs.getLong(1));
					srcInsertStmt.setInt (6, intBatchNum);
					srcInsertStmt.setLong (7, jobPoid);
					srcInsertStmt.addBatch();
			
					// Set parameters to the destination dbase databinding
					destInsertStmt.setLong (1, jobBatchPoid);
					destInsertStmt.setInt (2, intTotalAcctCount - 1);
					destInsertStmt.setInt (3, intIndBatchSize);	
					destInsertStmt.setInt (4, databaseNumber);
					destInsertStmt.setLong (5, accountsRs.getLong(1));
					destInsertStmt.setInt (6, intBatchNum);
					destInsertStmt.setLong (7, jobPoid);
					destInsertStmt.addBatch();
			
					// Set parameters to the primary mutlidb dbase databinding
					if (priInsertStmt != null)
					{
						priInsertStmt.setLong (1, jobBatchPoid);
						priInsertStmt.setInt (2, intTotalAcctCount - 1);
						priInsertStmt.setInt (3, intIndBatchSize);	
						priInsertStmt.setInt (4, databaseNumber);
						priInsertStmt.setLong (5, accountsRs.getLong(1));
						priInsertStmt.setInt (6, intBatchNum);
						priInsertStmt.setLong (7, jobPoid);
						priInsertStmt.addBatch();
					} 
				
					// A batch is flushed as soon as it reaches batchSize. A batchSize of 0 or less
					// therefore puts every account in its own batch.
					if (intIndBatchSize >= batchSize) 
					{
						// Invoke executeBatch of the statements
						srcInsertStmt.executeBatch();
						destInsertStmt.executeBatch();
						if (priInsertStmt != null)
						{
							priInsertStmt.executeBatch();
						}

						// Now insert the record in /job_batch --------------------------------
						insertAmtJobBatch (jobBatchPoid, intBatchNum, intIndBatchSize, AccountBatchConstants.NOT_PROCESSED, jobPoid, AccountBatchConstants.SINGLE_TYPE, 0);	
	
						// Generate a new POID for the next job_batch object
						intBatchNum++;
						// A new poid is fetched after every flush, including the last one. The
						// final poid and batch number are never used, which is why intBatchNum is
						// decreased once after all searching.
						intIndBatchSize = 0;
						jobBatchPoid = getNewPoid ("/job_batch");
					}
				}
		
				// Insert the records for the last batch
				if (intIndBatchSize > 0)
				{
					// Invoke executeBatch of statements
					srcInsertStmt.executeBatch();
					destInsertStmt.executeBatch();
					if (priInsertStmt != null)
					{
						priInsertStmt.executeBatch();
					}

					// Now insert the record in /job_batch --------------------------------
					insertAmtJobBatch (jobBatchPoid, intBatchNum, intIndBatchSize, AccountBatchConstants.NOT_PROCESSED, jobPoid, AccountBatchConstants.SINGLE_TYPE, 0);	
			
					// Generate a new POID for the next job_batch object
					intBatchNum++;
					intIndBatchSize = 0;
					jobBatchPoid = getNewPoid ("/job_batch");
				}
		
				// Here, we execute the account group search command to populate into the
				// job_batch_account_t table the accounts that are in groups
				if (groupSearchSpec != null)
				{
					int maxGroupSize = groupSearchSpec.getMaxGroupSize();
					// Each written group batch gets the next group id, starting at 1. A group
					// larger than batchSize is split across batches that carry different group
					// ids.
					int groupId = 1;

					// Retrieve the accounts that match the group search spec, make sure they
					// are members of a group
					SystemLog.sysLog (SystemLog.LOG_INFO, "begin account group search");
					accountsRs = searchStmt.executeQuery (groupSearchSpec.getAccountSearchSql());
					SystemLog.sysLog (SystemLog.LOG_INFO, "end account group search");

					SystemLog.sysLog (SystemLog.LOG_INFO, "begin account group search result set processing");
					OracleCallableStatement findAccountGroupStmt;	
					// This list holds every account already placed through a group, so a later
					// search row from the same group is skipped. Entries are BigDecimal because
					// that is the element type of the returned array.
					ArrayList a_searchedAccounts = new ArrayList ();
					a_searchedAccounts.clear();
					while (accountsRs.next())
					{
						// Check if this account has already been found in another group
						if (a_searchedAccounts.contains (new BigDecimal (accountsRs.getLong (1))))
						{
							continue;
						}
						else
						{
							SystemLog.sysLog (SystemLog.LOG_INFO, "begin traversing an account group");
							// Get all the accounts that belong to the account's group, up to the
							// max size of the group for the search
							findAccountGroupStmt = (OracleCallableStatement) searchConn.prepareCall 
								("BEGIN amt_group_search.find_account_group_members(?, ?, ?, ?, ?, ?); END;");

							// Input parameter: the account
							findAccountGroupStmt.setLong (1, accountsRs.getLong (1));	
			
							// Input parameter: max group size
							findAccountGroupStmt.setInt (2, maxGroupSize);

							// The collection type that will contain the accounts in the group
							findAccountGroupStmt.registerOutParameter (3, OracleTypes.ARRAY, "GROUPACCOUNTLIST");

							// Exception code that will be returned
							findAccountGroupStmt.registerOutParameter (4, Types.INTEGER);

							// Flag to generate log file for group search stored procedure	
							if ("Y".equals (mDefaultMultidbInstance.mGrpSrchLogFileFlag))
							{
								findAccountGroupStmt.setString (5, "Y");	
								findAccountGroupStmt.setString (6, 
									mDefaultMultidbInstance.mGrpSrchLogFileDir);
							}
							else
							{
								findAccountGroupStmt.setString (5, "N");	
								findAccountGroupStmt.setNull (6, Types.VARCHAR);
							}	

							// Execute the procedure
							findAccountGroupStmt.execute();

							// Only a positive return code yields group members to process
							int returnCode = findAccountGroupStmt.getInt (4);
							// Only a positive code yields members. Any other code skips this
							// account and adds nothing to the job.
							if (returnCode > 0)
							{
								// Unpack the aggregate
								Array a_storage = findAccountGroupStmt.getARRAY (3);
								// The members come back as BigDecimal values and are converted
								// with longValue() when bound.
								BigDecimal accounts[] = (BigDecimal[]) a_storage.getArray();
			
								for (int i = 0; i < accounts.length; i++)
								{
									a_searchedAccounts.add (accounts[i]);
								}

								// Setup for batching
								intIndBatchSize = 0;

								// Populate job_batch_accounts_t with the accounts of the group
								for (int x = 0; x < accounts.length; x++)
								{
									// Every group starts a fresh batch, so a group never shares a
									// batch with plain accounts or with another group. The total
									// count and batch numbers continue from the plain search.
									intTotalAcctCount++;
									intIndBatchSize++;	
	
									// Set parameters to source dbase databinding
									srcInsertStmt.setLong (1, jobBatchPoid);
									srcInsertStmt.setInt (2, intTotalAcctCount - 1);
									srcInsertStmt.setInt (3, intIndBatchSize);	
									srcInsertStmt.setInt (4, databaseNumber);
									srcInsertStmt.setLong (5, accounts[x].longValue());
									srcInsertStmt.setInt (6, intBatchNum);
									srcInsertStmt.setLong (7, jobPoid);
									srcInsertStmt.addBatch();
			
									// Set parameters to the destination dbase databinding
									destInsertStmt.setLong (1, jobBatchPoid);
									destInsertStmt.setInt (2, intTotalAcctCount - 1);
									destInsertStmt.setInt (3, intIndBatchSize);	
									destInsertStmt.setInt (4, databaseNumber);
									destInsertStmt.setLong (5, accounts[x].longValue());
									destInsertStmt.setInt (6, intBatchNum);
									destInsertStmt.setLong (7, jobPoid);
									destInsertStmt.addBatch();
				
									// Set parameters to the primary mutlidb dbase databinding
									if (priInsertStmt != null)
									{
										priInsertStmt.setLong (1, jobBatchPoid);
										priInsertStmt.setInt (2, intTotalAcctCount - 1);
										priInsertStmt.setInt (3, intIndBatchSize);	
										priInsertStmt.setInt (4, databaseNumber);
										priInsertStmt.setLong (5, accounts[x].longValue());
										priInsertStmt.setInt (6, intBatchNum);
										priInsertStmt.setLong (7, jobPoid);
										priInsertStmt.addBatch();
									} 
				
									// The same batchSize limit applies inside a group, so a large
									// group is flushed mid-group.
									if (intIndBatchSize >= batchSize) 		
									{
										// Invoke executeBatch of statements
										srcInsertStmt.executeBatch();
										destInsertStmt.executeBatch();
										if (priInsertStmt != null)
										{
											priInsertStmt.executeBatch();
										}

										// Now insert the record in /job_batch --------------------------------
										insertAmtJobBatch (jobBatchPoid, intBatchNum, intIndBatchSize, AccountBatchConstants.NOT_PROCESSED, jobPoid, AccountBatchConstants.GROUP_TYPE, groupId);	
	
										// Increment the group id
										groupId++;		
										// Generate a new POID for the next job_batch object
										intBatchNum++;
										intIndBatchSize = 0;
										jobBatchPoid = getNewPoid ("/job_batch");
									}
								}
		
								// Write the batch info if there are still accounts left to be written	
								if (intIndBatchSize > 0)
								{
									// Invoke executeBatch of statements
									srcInsertStmt.executeBatch();
									destInsertStmt.executeBatch();
									if (priInsertStmt != null)
									{
										priInsertStmt.executeBatch();
									}

									// Now insert the record in /job_batch --------------------------------
									insertAmtJobBatch (jobBatchPoid, intBatchNum, intIndBatchSize, AccountBatchConstants.NOT_PROCESSED, jobPoid, AccountBatchConstants.GROUP_TYPE, groupId);	
			
									// Increment the group id
									groupId++;
									// Generate a new POID for the next job_batch object
									intBatchNum++;
									intIndBatchSize = 0;
									jobBatchPoid = getNewPoid ("/job_batch");
								}
							} //  returnCode > 0 
							findAccountGroupStmt.close();
						} // else if a_searchedAccounts.contains 
					}
				} 

				// Decrement intBatchNum to account for the last batch increment that
				// doesn't correspond to an actual batch
				intBatchNum--;	
				
				// This closes only the latest result set. The first one was replaced when the
				// group search ran.
				accountsRs.close();
			searchStmt.close();

			destInsertStmt.close();
			srcInsertStmt.close();
			if (priInsertStmt != null)
			{
				priInsertStmt.close();
			}
	
			// In order to have entries in job_batch and job_batch_amt tables, there must
			// be a /job.  So, making the /job dependent on total account count is OK here
			if (intTotalAcctCount == 0)
			{
				// Log info to sysLog
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "account search resulted in 0 accounts, " + 
					"job submission failed");

				// Throw EmptyResultSet exception
				throw new EmptyResultSetException ("AccountSearch.start()");
			} 

			// Since we have non-zero account count, let's construct the /job
			insertAmtJob (jobPoid, searchSpec, 0, intBatchNum);

			// Log the new job information into the log file
			SystemLog.sysLog (SystemLog.LOG_DEBUG, 
				"submitted job_id " + jobPoid + ", batch count " + 
				intBatchNum + ", account count " + intTotalAcctCount);

			// Execute the batched /job_batch and /job_batch_amt inserts
			mJobBatchInsertStmt.executeBatch();
			// These run after the /job row is inserted. Everything on the default connection,
			// including the per-account inserts, is committed together on the next line.
			mJobBatchAmtInsertStmt.executeBatch();

SystemLog.sysLog (SystemLog.LOG_INFO, "end account search result set processing");	
			// Commit the transaction
			mDefaultConnection.commit();
		}
		catch (SQLException ex)
		{
			// The original exception text reaches only the log. The caller receives a new
			// SQLException that carries just the method name.
			SystemLog.sysLog (SystemLog.LOG_DEBUG, "exception: "+ex);
			try
			{
				// A rollback here discards the job, its batches and the account rows written
				// through the default connection. Poids already drawn from the sequence are not
				// returned.
				mDefaultConnection.rollback();
				SystemLog.sysLog (SystemLog.LOG_DEBUG, "rollback");
			}
			catch (SQLException sqlex)
			{
				sqlex.printStackTrace (SystemLog.logPrintStream);
			}
			
			throw new SQLException ("AccountSearch.start()");
		}
		finally
		{
			// A search connection of its own is closed; the default connection stays open
			if (searchConn != mDefaultConnection)
			{
				searchConn.close();
			}
		}

		// Return the PoidId of the job that has been successfully created
		return jobPoid;
	}
}
