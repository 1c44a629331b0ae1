/*
 * Reads a properties file once, in the constructor, and turns it into in-memory settings: numbered
 * database instances, optional TimesTen node connections, numbered controller definitions and a
 * few single values such as the log directory and class list. Each numbered group is read by
 * counting up from 1 until the first missing key, and each group is stored in a map under its key
 * prefix. Any missing or invalid value prints a message and ends the process with INIT_ERROR
 * instead of throwing to the caller, so a constructed object has passed every check made here.
 * Afterwards callers read the maps and values through getters, and getMsg turns the numeric result
 * codes declared here into text from a message bundle.
 */
package com.portal.amt;

import com.portal.pcm.Crypt;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class AmtConfig {

    /**
     * Result codes are split into a success range and an error range, so a caller can classify a
     * code by bounds alone, e.g. 106 lies in 100..199 and 213 in 200..300; each code is also the
     * key getMsg looks up.
     */
    public static final int SUCCESS_RANGE_LOW	  	= 100;
    public static final int SUCCESS_RANGE_HIGH	  	= 199;

    public static final int CONTROLLER_STARTED_SUCC 		= 100;
    public static final int CONTROLLER_STOPPED_SUCC 		= 101;
    public static final int CONTROLLER_PAUSED_SUCC  		= 102;
    public static final int CONTROLLER_CONTINUED_SUCC		= 103;
    public static final int CONTROLLER_UP_SUCC	    		= 104;
    public static final int CONTROLLER_DOWN_SUCC	  		= 105;
    public static final int SUBMIT_JOB_SUCC			  		= 106;
    public static final int DELETE_JOB_SUCC			  		= 107;
    public static final int PURGE_DATABASE_SUCC		  		= 108;
    public static final int ENABLE_JOB_SUCC			  		= 109;
    public static final int REPORT_SUCC			  		    = 110;
    public static final int ENABLE_BATCH_SUCC		  		= 111;
    
    public static final int ERROR_RANGE_LOW		  			= 200;
    public static final int ERROR_RANGE_HIGH	  			= 300;

    public static final int CONTROLLER_RUNNING_ERROR 		= 200;
    public static final int CONTROLLER_PAUSED_ERROR  		= 201;
    public static final int CONTROLLER_SPEC_ACCESS_ERROR 	= 202;
    public static final int CONTROLLER_COMM_ERROR	 		= 203;
    public static final int SEARCH_SPEC_IO_ERROR	 		= 204;
    public static final int OPERATION_ROLLBACK_ERROR 		= 205;
    public static final int SEARCH_SPEC_PARSE_ERROR 		= 206;
    public static final int OPERATION_PERM_ERROR 	 		= 207;
    public static final int CONTROLLER_UNKNOWN_HOST_ERROR 	= 208;
    public static final int CONTROLLER_PROCESS_ERROR		= 209;
    public static final int REPORT_PROCESS_ERROR		    = 210;
    public static final int REPORT_SCRIPT_ACCESS_ERROR		= 211;
    public static final int OPT_PARAM_REQ_ERROR				= 212;
    public static final int CONFIG_FILE_ACCESS_ERROR		= 213;
    /**
     * Also used as the process exit status for every configuration failure in the constructor.
     */
    public static final int INIT_ERROR						= 214;
    public static final int EMPTY_RESULTSET_ERROR           = 215;
    public final static int CONVERSION_CLASS_LOAD_ERROR		= 216;

    private Locale				mLocale;
    private ResourceBundle		mResourceBundle;
    /**
     * Keyed by "0.0.0." plus the instance number counted from 1, the same string stored in each
     * instance's mInfranetName.
     */
    private Hashtable<String, MultidbInstance>	mMdbHash;
    /**
     * Holds the instance whose _primary flag parsed as true; if several are true the last one read
     * overwrites the others, and it stays null if none is.
     */
    private MultidbInstance		mPrimaryMultidbInstance;
    /**
     * Keyed by "controller_" plus the controller number counted from 1.
     */
    private Hashtable<String, ControllerInstance> mControllerHash;
    /**
     * Keyed by DSN, so two nodes configured with the same DSN leave only the later one in the map.
     */
    private HashMap<String, TimesTenNodeConnection> mTimestenConnectionInfo; // similar to ControllerInstance. This will have multiple instances.
    private String				mPinAmtLogDirectory = null;
    private String				mClassList = null;
    private String              mInfranetConnection = null;
    private String              mInfranetLoginType = null;
    private String              mSourceDatabase = null;
    private String              mDestinationDatabase = null;
    private boolean				mTimestenEnabled = false;
    private String              mDestPinHome = null;
    private boolean             mTimosMigration = false;
    /**
     * Used only to decrypt password values that carry the "&aes|" prefix.
     */
    private final Crypt cryptObj=new Crypt();
    
    /**
     * Exits the JVM with INIT_ERROR on any unreadable file or invalid setting, so a caller never
     * receives a partially loaded object from here.
     */
    public AmtConfig(String pathToConfigFile) {

        ControllerInstance	controllerInstance;

        mMdbHash = new Hashtable<String, MultidbInstance>();
        mControllerHash = new Hashtable<String, ControllerInstance>();

        Properties prop = new Properties();

        try {
            // A missing file raises FileNotFoundException, which the outer catch turns into a
            // printed message and exit.
            FileInputStream configStream = new FileInputStream(pathToConfigFile);
            try {
                prop.load(configStream);
            } finally {
                // Closing in finally releases the stream even when load fails.
                configStream.close();
            }

            int inc = 1;
      	    MultidbInstance  mdbinstance = null;
           // Stops at the first number without an _instance_name, so with entries 1, 2 and 4 only
           // 1 and 2 are loaded.
           do {
        	   mdbinstance = new MultidbInstance();
        	   mdbinstance.mInstanceName = prop.getProperty("0.0.0." + inc + "_instance_name");
        	   // End of conf file, no more multidb instances
        	   if (mdbinstance.mInstanceName == null)
        	 	   break;
        	 	    
        	   mdbinstance.mUserName = prop.getProperty("0.0.0." + inc + "_user_name");
        	   mdbinstance.mUserPassword = prop.getProperty("0.0.0." + inc + "_user_password");
        	   // parseBoolean gives true only for "true" in any case; a missing key gives false.
        	   mdbinstance.mPrimary = Boolean.parseBoolean(prop.getProperty("0.0.0." + inc + "_primary"));
        	   if (mdbinstance.mPrimary)
        	 	   mPrimaryMultidbInstance = mdbinstance;
        	   mdbinstance.mInfranetName = "0.0.0." + inc;
        	   // The mover name is fixed here, not read from the file.
        	   mdbinstance.mMoverName = "amt_mv.migrate_account_batch";
        	   mdbinstance.mMoverLogFileDir = prop.getProperty("0.0.0." + inc + "_mover_log_file_dir");
        	   mdbinstance.mMoverLogFileFlag = prop.getProperty("0.0.0." + inc + "_mover_log_file_flag");
        	   mdbinstance.mGrpSrchLogFileDir = prop.getProperty("0.0.0." + inc + "_GrpSrch_log_file_dir");
        	   mdbinstance.mGrpSrchLogFileFlag = prop.getProperty("0.0.0." + inc + "_GrpSrch_log_file_flag");
        	   
        	   mMdbHash.put("0.0.0." + inc,mdbinstance);
        	   inc ++;
           } while (true);

    	    inc = 1;
    	    int node = 1;
    	    TimesTenNodeConnection  timestenConnect = null;

    	    mTimestenConnectionInfo = new HashMap<String, TimesTenNodeConnection>();
    	    // timesten_enabled follows the same parseBoolean rule; when absent, the TimesTen block
    	    // is skipped and target_pin_home is not required.
    	    setTimesTenMigration(prop.getProperty("timesten_enabled"));
    	    if (mTimestenEnabled) {
    	    	// load the driver to be used for Local Timesten connection
    	    	Class.forName("com.timesten.jdbc.TimesTenDriver");  
        	    while (true) {
    	            // inc is reused as a per-node validity flag: reset to 1 on each pass and set
    	            // to 0 by any failed check.
    	            inc = 1;
        	        String ora_pwd = ""; 
        	        
                    // oracle_db_pwd is read and decrypted again on every pass, and the same value
                    // is stored in every node.
                    String oracle_db_pwd = prop.getProperty("oracle_db_pwd");
        	        if (( oracle_db_pwd == null ) || (oracle_db_pwd.equals(""))) { 
        	            inc = 0;
        	            System.out.println( "Error: " + pathToConfigFile + " parameter oracle_db_pwd is not defined.");
        	        } else {
        	                 // Check for &aes| as a part of password
        	                 if (oracle_db_pwd.startsWith("&aes|")) {
        	    	               ora_pwd = cryptObj.decryptPassword(oracle_db_pwd);  // decrypt it
        	                  } else {
        	                          // Not encrypted, use as is
                 	                  ora_pwd = oracle_db_pwd ;
        	                      }
        	        }
    	            // The end test comes after the oracle_db_pwd check, so a missing oracle_db_pwd
    	            // only prints an error when no timesten_node_1_user key exists; exit follows
    	            // only once a node is being read.
    	            if( ! prop.containsKey( "timesten_node_" + node + "_user") ) {
                     		break;
                    }
    	        
    	            String user = prop.getProperty( "timesten_node_" + node + "_user") ;
                    // A key that is present but empty passes the end test and fails here.
                    if (( user == null ) || (user.equals(""))) { 
                        inc = 0;
                        System.out.println( "Error: " + pathToConfigFile + " parameter timesten_node_" + node + "_user is not defined.");
                    }
    	        
    	            String pwd = ""; 
    	            String timesten_pwd = prop.getProperty( "timesten_node_" + node + "_pwd");
        	        if (( timesten_pwd == null ) || (timesten_pwd.equals(""))) { 
        	            inc = 0;
        	            System.out.println( "Error: " + pathToConfigFile + " parameter timesten_node_" + node + "_pwd is not defined.");
        	        } else {
        	    	         // Check for &aes| as a part of password
        	                 if (timesten_pwd.startsWith("&aes|")) {
        	    	                pwd = cryptObj.decryptPassword(timesten_pwd);
                 	         } else {
        	                          // Not encrypted, use as is
                 	                  pwd = timesten_pwd ;
                 	         }
        	        }
    	        
    	            String dsn = prop.getProperty( "timesten_node_" + node + "_dsn");
        	        if (( dsn == null ) || (dsn.equals(""))) { 
        	            inc = 0;
        	            System.out.println( "Error: " + pathToConfigFile + " parameter timesten_node_" + node + "_dsn is not defined.");
        	        }
    	        
    	            String db_id = prop.getProperty( "timesten_node_" + node + "_db_id");
        	        if (( db_id == null ) || (db_id.equals(""))) { 
        	            inc = 0;
        	            System.out.println( "Error: " + pathToConfigFile + " parameter timesten_node_" + node + "_db_id is not defined.");
        	        }
    	        
        	        // All four checks must pass; on a failure every message for this node is
        	        // printed first, then the process exits.
        	        if( inc == 1) { 
        	            timestenConnect = new TimesTenNodeConnection();
        	            if (timestenConnect == null) {
        	                System.out.println("  new TimesTenNodeConnection failed");
        	            } // if timestenConnect failed
        	            else { // Store Timesten connection properties
        	    	            timestenConnect.user = user;
        		                timestenConnect.ora_pwd = ora_pwd;
        		                timestenConnect.pwd = pwd;
        	    	            // A DSN of "ttA" becomes "jdbc:timesten:client:DSN=ttA".
        	    	            timestenConnect.URL = "jdbc:timesten:client:DSN=" + dsn; 
        	    	            timestenConnect.db_id = db_id;
        	                    mTimestenConnectionInfo.put(dsn, timestenConnect);
        	            }
        	        }
        	        else { // exit if Timesten related parameters are incomplete
        	            System.out.println("Error: " + pathToConfigFile + " Timesten related parameters are incomplete. Exiting.. " ) ;
        	            System.exit(INIT_ERROR);
        	        }
                    
                    node ++;
          	    } // end of While

        	    // Read only when TimesTen is enabled, and required in that case.
        	    String pinHome = prop.getProperty("target_pin_home");
        	    if (( pinHome == null ) || (pinHome.equals(""))) { 
        	        System.out.println( "Error: " + pathToConfigFile + " target_pin_home parameter missing. Exiting.. " );
        	        System.exit(INIT_ERROR);
        	    } 
        	    setTargetPinHome(pinHome);
            }

           // Controllers are numbered from 1, and reading stops at the first missing _server key.
           int i = 1;
           controllerInstance = null;
           do {
        	  if( ! prop.containsKey( "controller_" + i + "_server") ) {
 	         		break;
        	   }
               
        	   controllerInstance = new ControllerInstance();

        	   controllerInstance.mServer = prop.getProperty("controller_" + i + "_server");
               // A present but empty value throws; the outer catch then aborts the whole load.
               if ((controllerInstance.mServer == null) || (controllerInstance.mServer.equals(""))) {
 	               throw new Exception("Error: " + pathToConfigFile + " parameter contoller_" + i + "_server is not defined.");
               } else {
                       try {
                             // The host name must resolve at load time, not at first use.
                             InetAddress.getByName(controllerInstance.mServer);
                       } catch ( UnknownHostException e) {
                         throw new Exception("Error: " + pathToConfigFile + " parameter contoller_" + i + "_server can not be resolved (" + e.getMessage() + ").");
        	            }
        	   }
               
               controllerInstance.mLogDirectory = prop.getProperty("controller_" + i + "_log_directory");
               if ((controllerInstance.mLogDirectory == null) || (controllerInstance.mLogDirectory.equals("")))
        	       throw new Exception("Error: " + pathToConfigFile + " parameter contoller_" + i + "_log_directory is not defined.");
               else 
                      if (! new File(controllerInstance.mLogDirectory).canWrite())        	 
        	               throw new Exception("Error: " + pathToConfigFile + " parameter contoller_" + i + "_log_directory does not exists or can not be accessed.");     	    

        	   try {
                   controllerInstance.mPortNumber = 0;
                   // A missing key makes parseInt(null) throw NumberFormatException, reported as
                   // "not a number"; 1023 is rejected and 1024 accepted, with no upper bound
                   // checked.
                   controllerInstance.mPortNumber = Integer.parseInt(prop.getProperty("controller_" + i + "_port_number"));

                   if (controllerInstance.mPortNumber < 1024)
                	 throw new Exception("Error: " + pathToConfigFile + " parameter contoller_" + i + "_port_number is < 1024.");
        	   } catch (NumberFormatException e) {
                   throw new Exception("Error: " + pathToConfigFile + " parameter contoller_" + i + "_port_number is not a number. ");
        	   }
        	   try {
                   controllerInstance.mThreadCount = 0;
                   controllerInstance.mThreadCount = Integer.parseInt(prop.getProperty("controller_" + i + "_thread_count"));

                   if (controllerInstance.mThreadCount < 1)
                	 throw new Exception("Error: " + pathToConfigFile + " parameter contoller_" + i + "_thread_count is < 1.");
        	   } catch (NumberFormatException e) {
                   throw new Exception("Error: " + pathToConfigFile + " parameter contoller_" + i + "_thread_count is not a number.");
        	   }
        	   try {
                   controllerInstance.mSyslogPriority = 0;
                   controllerInstance.mSyslogPriority = Integer.parseInt(prop.getProperty("controller_" + i + "_syslog_priority"));

                   // Only 1 through 7 inclusive are accepted; 0 and 8 are rejected.
                   if ((controllerInstance.mSyslogPriority < 1) || (controllerInstance.mSyslogPriority > 7))
                	   throw new Exception("Error: " + pathToConfigFile + " parameter controller_" + i + "_syslog_priority outside of [1-7] range.");
        	   } catch (NumberFormatException e) {
                   throw new Exception("Error: " + pathToConfigFile + " parameter contoller_" + i + "_syslog_priority is not a number.");
        	   }
           try {
                   controllerInstance.mEventGeneration=false;
                   // Boolean.valueOf returns false for any text other than "true" in any case, so
                   // an invalid value reads as false rather than reaching the catch.
                   controllerInstance.mEventGeneration = Boolean.valueOf(prop.getProperty("controller_" + i + "_event_generation")).booleanValue();
                 } catch (Exception e) {
                   throw new Exception("Error: " + pathToConfigFile + " parameter contoller_" + i + "_event_generation is not boolean value.");
                 }
           // The job count, hold period and queue settings are read and checked only when event
           // generation is on; otherwise these fields are not set here.
           if (controllerInstance.mEventGeneration) {
        	   try {
                   controllerInstance.mConcurrentJobNumber = 1;
                   controllerInstance.mConcurrentJobNumber = Integer.parseInt(prop.getProperty("controller_" + i + "_concurrent_job_number"));

                   // Must be at least 1, while the hold period below may be 0.
                   if (controllerInstance.mConcurrentJobNumber <= 0)
                	 throw new Exception("Error: " + pathToConfigFile + " parameter controller_" + i + "_concurrent_job_number should be greater than 0.");
        	   } catch (NumberFormatException e) {
                   throw new Exception("Error: " + pathToConfigFile + " parameter contoller_" + i + "_concurrent_job_number not a number.");
        	   }
        	   try {
                   controllerInstance.mHoldPeriod = 0;
                   controllerInstance.mHoldPeriod = Integer.parseInt(prop.getProperty("controller_" + i + "_hold_period"));

                   if (controllerInstance.mHoldPeriod < 0)
                	 throw new Exception("Error: " + pathToConfigFile + " parameter controller_" + i + "_hold_period should not less than 0.");
        	   } catch (NumberFormatException e) {
                   throw new Exception("Error: " + pathToConfigFile + " parameter contoller_" + i + "_hold_period not a number.");
        	   }
        	   
               controllerInstance.mAMTQueueUserName = prop.getProperty("controller_" + i + "_amt_queue_owner_name");
               if ((controllerInstance.mAMTQueueUserName == null) || (controllerInstance.mAMTQueueUserName.equals("")))
        	       throw new Exception("Error: " + pathToConfigFile + " parameter contoller_" + i + "_amt_queue_owner_name is not defined.");

               controllerInstance.mAMTQueueName = prop.getProperty("controller_" + i + "_amt_queue_name");
               if ((controllerInstance.mAMTQueueName == null) || (controllerInstance.mAMTQueueName.equals("")))
        	       throw new Exception("Error: " + pathToConfigFile + " parameter contoller_" + i + "_amt_queue_name is not defined.");
        	   
           }
        	   // The number matches the suffix of the map key, so "controller_3" holds
        	   // mControllerNumber 3.
        	   controllerInstance.mControllerNumber = i;
        	   
        	   mControllerHash.put("controller_" + i,controllerInstance);
        	   i ++;
           } while (true);
      }
      catch (Exception e) {
      	  // Errors from the file, database, TimesTen and controller sections all end here.
      	  System.out.println( e.getMessage() );
    	  System.exit(INIT_ERROR);
      }



      // Runs only if the first block succeeded, because any failure there exits.
      try {
           setPinAmtLogDirectory(prop.getProperty("pin_amt_log_directory"));
     
     	   // The directory must be set, non-empty and writable.
     	   if ((getPinAmtLogDirectory() == null) || (getPinAmtLogDirectory().equals("")))
     		   throw new Exception("Error: " + pathToConfigFile + " parameter pin_amt_log_directory is not defined.");
     	   else
                  if (! new File(getPinAmtLogDirectory()).canWrite())        	 

     		  throw new Exception("Error: " + pathToConfigFile + " parameter pin_amt_log_directory does not exist or can not be accessed.");

           setClassList(prop.getProperty("publish_migrated_objects"));
           // An absent key becomes the literal "NULL", so getClassList never returns null; a key
           // set to an empty value is rejected.
           if (getClassList() == null)
        	   setClassList("NULL");
           if (getClassList().equals(""))
        	   throw new Exception("Error: " + pathToConfigFile + " parameter publish_migrated_objects is not correctly defined.");
           	   
      	      // These three values are stored without validation; the two connection strings may
      	      // be null.
      	      setInfranetConnection(prop.getProperty("infranet.connection"));
      	      setInfranetLoginType(prop.getProperty("infranet.login.type"));
      	      // An absent timos_migration gives false.
      	      setTimosMigration(prop.getProperty("timos_migration"));

      } catch (Exception e) {
         System.out.println( e.getMessage() );
   	     System.exit(INIT_ERROR);
      }

      mLocale = new Locale("en", "US");

      // Lies outside both try blocks, so a missing bundle throws MissingResourceException to the
      // caller instead of exiting.
      mResourceBundle = ResourceBundle.getBundle("com.portal.amt.amt_messages",mLocale);

   } // AmtConfig(String pathToConfigFile)

   public String getMsg(int msgId) {

      // The key is the decimal text of the id, e.g. 213 looks up "213"; an unknown key throws
      // MissingResourceException.
      return mResourceBundle.getString(Integer.toString(msgId));

   } // getMsg(int msgId)



   public MultidbInstance getMultidbInstance(String key) {

      // Returns null for a key that was never loaded, such as a number past the last configured
      // instance.
      return mMdbHash.get(key);

   } // getMultidbInstance(String key)


   public MultidbInstance getPrimaryMultidbInstance() {

      return mPrimaryMultidbInstance;

   } // getPrimaryMultidbInstance()


   public HashMap<String, TimesTenNodeConnection> getTimestenConnectionInfo() {

      // Returns the field itself, so changes by the caller affect this object; the map is empty
      // when TimesTen is disabled.
      return mTimestenConnectionInfo;

   } // getTimestenConnectionInfo()


   public ControllerInstance getControllerInstance(String key) {

      // Returns null for an unknown key, e.g. "controller_5" when only four controllers are
      // configured.
      return mControllerHash.get(key);

   } // getControllerInstance(String key)


   public String getPinAmtLogDirectory() {

      return mPinAmtLogDirectory;

   } // getPinAmtLogDirectory()


   /**
    * The public setters can replace values after construction without repeating the constructor's
    * checks.
    */
   public final void setPinAmtLogDirectory(String value) {

      mPinAmtLogDirectory = value;

   } // setPinAmtLogDirectory(String value)


   public String getClassList() {

      return mClassList;

   } // getClassList()


   public final void setClassList(String value) {

      mClassList = value;

   } // setClassList(String value)


   public String getInfranetConnection() {

      return mInfranetConnection;

   } // getInfranetConnection()


   public final void setInfranetConnection(String value) {

      mInfranetConnection = value;

   } // setInfranetConnection(String value)


   public String getInfranetLoginType() {

      return mInfranetLoginType;

   } // getInfranetLoginType()


   public final void setInfranetLoginType(String value) {

      mInfranetLoginType = value;

   } // setInfranetLoginType(String value)

   public final void setTimosMigration(String value) {

      // Only "true" in any case sets the flag; null or any other text clears it.
      mTimosMigration = Boolean.parseBoolean(value);

   } // setTimosMigration(String value)

   public final boolean getTimosMigration() {

      return mTimosMigration;

   } // getTimosMigration()

   public final void setTimesTenMigration(String value) {
      mTimestenEnabled = Boolean.parseBoolean(value);
   }
   
   /**
    * Reflects timesten_enabled as read by the constructor.
    */
   public final boolean getTimesTenMigration() {
      return mTimestenEnabled;
   }
   
   public final void setTargetPinHome(String value) {
      mDestPinHome = value;
   }
  
   /**
    * Stays null unless TimesTen was enabled, because only that branch sets it.
    */
   public final String getTargetPinHome() {
      return mDestPinHome;
   }



} // class AmtConfig
