/*
 * Command-line check for an account search spec. With -c it compiles the spec into an SQL SELECT
 * and prints it; with -e it does the same, then runs the account search query against the source
 * database and prints each selected account number. -f names the configuration file; otherwise
 * PIN_HOME/sys/amt/Infranet.properties is used, and the log goes to pin_amt_test.log in the
 * configured AMT log directory. Any parse, I/O, class-load or database error prints its message
 * and exits with status 1.
 */
package com.portal.amt;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Properties;

public class CompileAccountSearchSpec {
    static final String prgName = "CompileAccountSearchSpec";

    public static void main(String args[]) {
    	// Options c, e and f take an argument and h does not; any other option falls into the
    	// empty default branch and is ignored.
    	Getopt getopt = new Getopt(prgName, args, "c:e:f:h");
    	int opt;
    	String accountSearchSpec = null;
    	String configurationFileName = null;
        int compileFlag = 0;
        int executeFlag = 0;
        int configurationFlag = 0;
        int helpFlag = 0;

        while ((opt = getopt.getopt()) != (-1)) {
            switch (opt) {
            	case 'c':	// compile
                    compileFlag = 1;
                    // -c and -e share this variable, so if both are given the later spec name is
                    // used and the execute step still runs.
                    accountSearchSpec = getopt.getOptarg();
                    break;
            	case 'e':	// execute
                    executeFlag = 1;
                    accountSearchSpec = getopt.getOptarg();
                    break;
            	case 'f':	// use the specified configuration file
                    configurationFlag = 1;
                    configurationFileName = getopt.getOptarg();
                    break;
            	case 'h':	// display help summary
                    helpFlag = 1;
                    break;
            	default:
            }
        }

        // Without -c or -e nothing is compiled: -h alone prints usage, and anything else prints an
        // error before the usage.
        if (compileFlag == 0 && executeFlag == 0) {
        	if (helpFlag != 0) {
        		usage();
        	}
        	else {
        		System.out.println("Error: Specify either -c or -e followed by account seach spec file name.");
        		usage();
       		}
        }
        else {
	    	int pinResetSeqMaxValue = 0;
	    	AccountSearchSpec acctSearchSpec = null;

	    	// PIN_HOME is read from the Java system properties, so it has to be passed with -D
	    	// rather than set in the environment.
	    	if (configurationFlag == 0) {
		        Properties sysProps = System.getProperties();
		        String pinHome = sysProps.getProperty("PIN_HOME");
		        configurationFileName = pinHome + 
		        	"/sys/amt/Infranet.properties";
		    }

		    System.out.println("\nconfiguration file: " +
		    	configurationFileName);
		    AmtConfig config = new AmtConfig(configurationFileName);

		    String logFileName = config.getPinAmtLogDirectory() +
		    	"/pin_amt_test.log";

			// Output is redirected before the spec is parsed, so any SystemLog output from parsing
			// goes to this file.
			SystemLog.redirectLogOutput(logFileName);

			System.out.println("\ncompile: " + accountSearchSpec);
			System.out.println("--------");
			try {
				// Parsing yields the SELECT statement, which is printed; it must succeed before
				// any execution is attempted.
				acctSearchSpec = new AccountSearchSpec(config, pinResetSeqMaxValue, 
					false);
				String selectSql = acctSearchSpec.
					parseAccountSearchSpec(accountSearchSpec);
				System.out.println("account search SELECT statement:");
				System.out.println(selectSql);
			}
			catch (ParseException e) {
				System.out.println(e.getMessage());
				System.exit(1);
			}
			catch (IOException e) {
				System.out.println(e.getMessage());
				System.exit(1);
			}
			catch (com.portal.amt.DynamicClassLoadException e) {
				System.out.println(e.getMessage());
				System.exit(1);
			}

			if (executeFlag != 0) {
				System.out.println("\nexecute: " + accountSearchSpec);
				System.out.println("--------");
				try {
			    	MultidbInstance siebelMultidbInstance =
					    acctSearchSpec.getSrcMultidbInstance();

				    // Loads the Oracle JDBC driver class; if it is missing the tool exits with
				    // status 1. The password itself is masked in the printout.
				    Class.forName("oracle.jdbc.driver.OracleDriver");
				    System.out.println("connectionUrl=" + siebelMultidbInstance.mConnectionUrl);
					System.out.println("userName=" + siebelMultidbInstance.mUserName);
					System.out.println("userPassword=********");

		     		// DbConnect exits the process itself if the connection fails, so conn is not
		     		// null past this call.
		     		Connection conn = DbConnect.getConnection(
		     			siebelMultidbInstance.mUserName,
		     			siebelMultidbInstance.mUserPassword,
		     			siebelMultidbInstance.mInstanceName);

					Statement stmt = conn.createStatement();
					ResultSet rs = stmt.executeQuery(acctSearchSpec.
						getAccountSearchSql());
					System.out.println("list of Infranet accounts selected:");
					while (rs.next()) {
						// Only the first column of each row is read, as a long account number.
						System.out.println(rs.getLong (1));
					}
					rs.close();
					stmt.close();
					conn.close();
				}
				catch (SQLException e) {
					System.out.println("exception: " + e);
					System.exit(1);
		        }
		        catch (ClassNotFoundException e) {
					System.out.println("exception: " + e);
					System.exit(1);
		        }
			}
        }
    }

    /**
     * Prints the banner and the option summary to standard output.
     */
    static void usage() {
        System.out.println("AMT Test Account Search Spec: Release 1.0");
        System.out.println("(c) Copyright 2002 Example Systems. " +
			"All rights reserved.");
        System.out.println("usage: pin_amt_test \\");
        System.out.println("\t [-f <configuration_file>] \\");
        System.out.println("\t {-c <account_search_spec> | \\");
        System.out.println("\t  -e <account_search_spec> | \\");
        System.out.println("\t  -h} \\");
    }
}
