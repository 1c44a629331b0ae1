/*
 * Opens an Oracle connection through the pcm DatabaseConnection helper with auto-commit off, so
 * callers must commit. Any failure is logged and exits the process with status 1, so callers never
 * receive null.
 */
package com.portal.amt;

import com.portal.pcm.DatabaseConnection;

import java.sql.Connection;

public class DbConnect {

	public static Connection getConnection(String user, String
		password, String instanceName) {

		Connection connection = null;

		try {
			connection = DatabaseConnection.
				createOracleConnection(user, password, instanceName);
			connection.setAutoCommit(false);	// enable transactions
			SystemLog.sysLog(SystemLog.LOG_INFO, "connnection = " + 
				connection);
		}
		catch (Exception e) {
		    SystemLog.sysLog(SystemLog.LOG_EMERG, "exception: " + e);
		    e.printStackTrace(SystemLog.logPrintStream);
		    System.exit(1);
		}

		return(connection);
	}
}
