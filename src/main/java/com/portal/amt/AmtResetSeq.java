/*
 * Reads the upper limit of the PIN_RESET_SEQ sequence from the user_sequences view of the primary
 * database, over one connection opened at construction. The query is prepared once and run again
 * on each getPinResetSeqMaxValue call.
 */
package com.portal.amt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AmtResetSeq {
    
    private PreparedStatement mResetSeqSelectStmt = null;
    
    private MultidbInstance mDefaultMultidbInstance = null;
    private Connection mDefaultConnection = null;
    
    /**
     * If preparing the query fails, the process ends with AmtConfig.INIT_ERROR, so no object is
     * left without its statement.
     */
    public AmtResetSeq(AmtConfig config) {
        
        // Retrieve the instance from the database configuration.
        mDefaultMultidbInstance = config.getPrimaryMultidbInstance();
        
        // Connect to the default database
        mDefaultConnection = DbConnect.getConnection(mDefaultMultidbInstance.mUserName, 
                mDefaultMultidbInstance.mUserPassword, mDefaultMultidbInstance.mInstanceName);
        
        // Once connected to the default, create prepared statement.
        try {
            mResetSeqSelectStmt = mDefaultConnection.prepareStatement(
                    "SELECT max_value " +
                    "FROM user_sequences " +
                    "WHERE sequence_name = 'PIN_RESET_SEQ'");
                 
        }
        catch(Exception e) {
            SystemLog.sysLog(SystemLog.LOG_EMERG, "exception: " + e);
            e.printStackTrace(SystemLog.logPrintStream);
            System.exit(AmtConfig.INIT_ERROR);
        }
    }
    
    public long getPinResetSeqMaxValue() throws SQLException {
        
        long max = 0;
        ResultSet rs;
        
        rs = mResetSeqSelectStmt.executeQuery();
        // Returns 0 when the sequence is not listed, since no row is read.
        if (rs.next()) {
            max = rs.getLong(1);
        }
        rs.close();
        return max;
    }

}
