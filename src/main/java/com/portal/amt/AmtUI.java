package com.portal.amt;

import com.portal.pcm.DatabaseConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Command-line front end for pin_amt. It parses the options and then either sends a command to a
 * controller over a socket or runs one database action. The process exit status is the number of
 * the last message printed.
 */
public class AmtUI {

	 static String mPrgName = "pin_amt";
	 public static AmtConfig amtConfig;

	/**
	 * Holds the number of the last message shown and is passed to System.exit. When several
	 * actions are requested, each later action overwrites the status of the earlier one.
	 */
	static int status = 0;
	// retries to contact the controller for a status query
	static int STATUS_RETRY_MAX = 10;
	// how long to wait for a status query in seconds
	static int SOCKET_READ_TIMEOUT = 2;
    // how long to wait after starting the controller process in seconds
	static int PROC_STARTUP_TIME = 5; 
	/*
	 * main
	 * 
	 * 
	 * get arguments
	 * 
	 * check arguments, get controller IP and port number from configuration
	 * file, connect to controller and send commands or start the controller
	 * program, run report, delete job_id, enable job_id or
	 * <job_id>:<batch_id>, purge database, exit
	 * 
	 * 
	 */

	public static void main(String[] args) {
		// call Java's command line parser
		Getopt g = new Getopt(mPrgName, args, "a:f:c:s:d:e:b:r:p:h");

		// Each flag is 0 or 1. A repeated option is reported and its second value is ignored. A
		// flag set back to 0 after a bad argument means that action is not run.
		int aseen = 0;
		int fseen = 0;
		int hseen = 0;
		int cseen = 0;
		int dseen = 0;
		int eseen = 0;
		int bseen = 0;
		int pseen = 0;
		int sseen = 0;
		int rseen = 0;
		int c;
		String configFile = null;
		String searchSpecFile = null;
		String cmd = null;
		// Without -a, the controller is looked up under the key "controller_1".
		String coid = "1";
		String jobid = null;
		String deleteJobid = null;
		String enableJobid = null;
		String batchid = null;
		String reportName = null;
		String database = null;

		while ((c = g.getopt()) != -1)
			switch (c) {

			// specify configuration file
			case 'f':
				if (fseen == 1) {
					System.err.println(mPrgName + ": multiple definitions of "
							+ (char) c);
					break;
				}
				fseen = 1;
				String tmpfile = g.getOptarg();
				if (tmpfile != null) {
					configFile = tmpfile;
					// check file
					File cfile = new File(configFile);
					if (cfile.canRead() == false) {
						System.err.println(mPrgName + ": file " + configFile
								+ " does not exist or can not be read");
						// Resetting the flag makes main fall back to the default configuration
						// file under PIN_HOME.
						fseen = 0;
					} else {
						amtConfig = new AmtConfig(configFile);
					}
				} else {
					System.err.println(mPrgName + ": -f argument missing");
				}
				break;

			// specify controller id
			case 'a':
				if (aseen == 1) {
					System.err.println(mPrgName + ": multiple definitions of "
							+ (char) c);
					break;
				}
				aseen = 1;
				String tmpCoid = g.getOptarg();
				if (tmpCoid != null) {
					coid = tmpCoid;
				} else {
					System.err.println(mPrgName + ": -a argument missing");
				}
				break;

			// specify command
			case 'c':
				if (cseen == 1) {
					System.err.println(mPrgName + ": multiple definitions of "
							+ (char) c);
					break;
				}
				cseen = 1;
				String tmpCmd = g.getOptarg();
				if (tmpCmd != null) {
					cmd = tmpCmd;
				} else {
					System.err.println(mPrgName + ": -c argument missing");
				}
				// check command
				if (!cmd.equals("start") && !cmd.equals("stop")
						&& !cmd.equals("continue") && !cmd.equals("log")
						&& !cmd.equals("status") && !cmd.equals("pause")) {
					System.err.println(mPrgName
							+ ": -c argument has to be one of "
							+ "{start|stop|pause|continue|status|log}");
					// Resetting the flag means no controller command is sent.
					cseen = 0;
				}
				break;

			// specify job_id to delete
			case 'd':
				if (dseen == 1) {
					System.err.println(mPrgName + ": multiple definitions of "
							+ (char) c);
					break;
				}
				dseen = 1;
				String tmpJobId = g.getOptarg();
				if (tmpJobId != null) {
					deleteJobid = tmpJobId;
				} else {
					System.err.println(mPrgName + ": -d argument missing");
				}
				break;

			// specify job_id to enable
			case 'e':
				if (eseen == 1) {
					System.err.println(mPrgName + ": multiple definitions of "
							+ (char) c);
					break;
				}
				eseen = 1;
				String tmpJobId2 = g.getOptarg();
				if (tmpJobId2 != null) {
					enableJobid = tmpJobId2;
				} else {
					System.err.println(mPrgName + ": -e argument missing");
				}
				break;

			// specify job_id:batch_id to enable
			case 'b':
				if (bseen == 1) {
					System.err.println(mPrgName + ": multiple definitions of "
							+ (char) c);
					break;
				}
				String tmpJobBatchId = g.getOptarg();
				if (tmpJobBatchId != null) {
					String jobBatchId = tmpJobBatchId;
					StringTokenizer st = new StringTokenizer(jobBatchId, ":");
					// "12:34" gives jobid "12" and batchid "34". StringTokenizer skips empty
					// tokens, so "12::34" is also accepted, while "12:" gives one token and is
					// rejected.
					if (st.countTokens() == 2) {
						jobid = st.nextToken();
						batchid = st.nextToken();
						try {
							// Both parts must parse as long and be greater than zero, so "0:5" is
							// rejected.
							if (Long.parseLong(jobid) > 0
									&& Long.parseLong(batchid) > 0) {
								bseen = 1;
							} else {
								bseen = 0;
								System.err
										.println(mPrgName
												+ ": job_id and batch_id need to be positive integer numbers");
							}
						} catch (NumberFormatException nf) {
							bseen = 0;
							System.err
									.println(mPrgName
											+ ": job_id and batch_id need to be positive integer numbers");
						}
					} else {
						System.err.println(mPrgName
								+ ": -b argument format required is <jobId>:<batchId>");
						bseen = 0;
					}
				} else {
					System.err.println(mPrgName + ": -b argument missing");
				}
				break;

			// specify account search spec file
			case 's':
				if (sseen == 1) {
					System.err.println(mPrgName + ": multiple definitions of "
							+ (char) c);
					break;
				}
				sseen = 1;
				String tmpSpecFile = g.getOptarg();
				if (tmpSpecFile != null) {
					searchSpecFile = tmpSpecFile;
				} else {
					System.err.println(mPrgName + ": -s argument missing");
				}
				break;
			// run report
			case 'r':
				if (rseen == 1) {
					System.err.println(mPrgName + ": multiple definitions of "
							+ (char) c);
					break;
				}
				rseen = 1;
				String tmpReportName = g.getOptarg();
				if (tmpReportName != null) {
					reportName = tmpReportName;
				} else {
					System.err.println(mPrgName + ": -r argument missing");
				}

				break;
			// purge database
			case 'p':
				if (pseen == 1) {
					System.err.println(mPrgName + ": multiple definitions of "
							+ (char) c);
					break;
				}
				pseen = 1;
				String tmpDatabase = g.getOptarg();
				if (tmpDatabase != null) {
					database = tmpDatabase;
				} else {
					System.err.println(mPrgName + ": -p argument missing");
				}
				break;

			// print help message
			case 'h':
				// -h counts as a request. On its own it prints usage and exits with status 0
				// instead of message 212.
				hseen = 1;
				usage();
				break;

			/*
			 * A "?" char as an option is the way Java's getopt() says: "user
			 * typed an option which was not in the string passed to getopt()."
			 * getopt() prints its own error message in this instance.
			 * Therefore, make sure to test getopt()'s return value for '?'
			 * 
			 */
			case '?':
				break;

			default:
				System.err.println(mPrgName + "getopt() returned " + c);
				break;
			}

		// check PIN_HOME environment

		String pin_home = System.getProperties().getProperty("PIN_HOME");

		// get default configuration file from PIN_HOME
		if (fseen != 1) {
			// PIN_HOME is read as a Java system property, not as an environment variable. If the
			// property is unset, the path starts with "null/".
			configFile = pin_home + "/sys/amt/" + "Infranet.properties";
			File cfile = new File(configFile);
			if (cfile.canRead() == false) {
				System.out.println(ResourceBundle.getBundle("com.portal.amt.amt_messages",
						new Locale("en", "US")).getString("213"));
				status = AmtConfig.CONFIG_FILE_ACCESS_ERROR;
				System.exit(status);
			} else {
				amtConfig = new AmtConfig(configFile);
			}
		}

		// Set Logger Default
		// each pin_amtXyz   have it's own log filename
		
		
		SystemLog.redirectLogOutput(amtConfig.getPinAmtLogDirectory() + "/"
				+ mPrgName + ".log");

		// Print out configuration file and command arguments

		SystemLog.sysLog(SystemLog.LOG_INFO, "configFileName = " + configFile);

		StringBuffer args_buf = new StringBuffer("");
		for (int i = 0; i < args.length; i++) {
			args_buf.append(args[i] + " ");
		}

		SystemLog.sysLog(SystemLog.LOG_INFO, "command = pin_amt " + args_buf);

		// check required options and their arguments

		if (cseen == 1 || sseen == 1 || dseen == 1 || eseen == 1 || bseen == 1
				|| pseen == 1 || rseen == 1 || hseen == 1) {

			// check controller commands
			if (cseen == 1) {

				// look up the controller details for the given controller id

				ControllerInstance coi = amtConfig
						.getControllerInstance("controller_" + coid);
				if (coi != null) {
					try {
						// get the IP address of the controller
						InetAddress IPAddress = InetAddress
								.getByName(coi.mServer);
						String controllerCmdResponse = null;
						Process p = null;
						// then switch between cmds
						if (cmd.equals("start")) {
							try {
								// First try to hand "start" to a controller that is already
								// running. Any IOException, including a read timeout, leads to
								// spawning a new controller process.
								controllerCmdResponse = sendCmd(IPAddress,
										coi.mPortNumber, cmd);
								System.out.println(amtConfig.getMsg(AmtConfig.CONTROLLER_RUNNING_ERROR));
								status = AmtConfig.CONTROLLER_RUNNING_ERROR;
							} // if the controller doesn't respond then create it
							catch (IOException e) {
							         try {
								  String java_home = System.getProperty("java.home");
								  ArrayList<String> command = new ArrayList<String>();
								 
								if (java_home == null) {
									SystemLog.sysLog(SystemLog.LOG_EMERG, "Couldn't find the home path for java ");
									System.out.println(amtConfig.getMsg(AmtConfig.CONTROLLER_PROCESS_ERROR));
									status = AmtConfig.CONTROLLER_PROCESS_ERROR;
									System.exit(status);
								} else {
									String java_opts = "";
									    if (System.getProperty("JAVA_OPTS") != null) {
										    java_opts = System.getProperty("JAVA_OPTS");
									}
									// The java binary is one argument, whatever its path; the
									// options of the JAVA_OPTS system property follow it, one
									// argument each.
									command.add(java_home + "/bin/java");
									StringTokenizer options = new StringTokenizer(java_opts);
									while (options.hasMoreTokens()) {
										command.add(options.nextToken());
									}
								}
								// The child controller gets the same configuration file and its
								// controller number, so both sides read the same settings.
								command.add("com.portal.amt.Controller");
								command.add(configFile);
								command.add("" + coi.mControllerNumber);
								p = Runtime.getRuntime().exec(
										command.toArray(new String[0]));
								
								SystemLog.sysLog(SystemLog.LOG_NOTICE,
										"controller process started");
								// wait till controller startup completed
								// - is a better solution possible?

								try {
									SystemLog.sysLog(SystemLog.LOG_NOTICE, "sleep " + PROC_STARTUP_TIME +"[sec]");
									// Fixed pause before the first status poll: 5 * 1000 = 5000
									// ms.
									Thread.sleep(PROC_STARTUP_TIME * 1000);
								} catch (InterruptedException ie) {
									ie.printStackTrace(SystemLog.logPrintStream);
								}

								// check the controller is running with status
								// after timeout on socket (SOCKET_READ_TIMEOUT),
								// up to STATUS_RETRY_MAX tries will be made
								System.out.print("wait for controller process to start up " 
										+ "(max. " + STATUS_RETRY_MAX * SOCKET_READ_TIMEOUT +"[sec]): ");
								int try_cnt = 0;
								while (try_cnt < STATUS_RETRY_MAX) {
									try {
										controllerCmdResponse = sendCmd(
												IPAddress, coi.mPortNumber,
												"status");
										System.out.print(".");
										break;
									} catch (IOException io) {
										System.out.print(".");
										try_cnt++;
										// a refused connection returns at once: wait as long
										// as a read would
										try {
											Thread.sleep(SOCKET_READ_TIMEOUT * 1000);
										} catch (InterruptedException ie) {
											ie.printStackTrace(SystemLog.logPrintStream);
										}
									}
								}

								System.out.println("");
								// The counter reaches the maximum only if every attempt failed,
								// since a successful poll breaks out of the loop below it.
								if (try_cnt == STATUS_RETRY_MAX) {
									// Thrown into the catch below, so the spawned process is
									// destroyed and 209 is reported.
									throw (new IOException(STATUS_RETRY_MAX
											+ " attempts "
											+ "to contact controller failed"));
								}

								System.out.println(amtConfig.getMsg(AmtConfig.CONTROLLER_STARTED_SUCC));
								status = AmtConfig.CONTROLLER_STARTED_SUCC;
							}
							// couldn't start controller
							catch (IOException ei) {
								// take care of zombie process
								if (p != null) {
									// p is null when exec itself failed, so there is nothing to
									// destroy.
									p.destroy();
								}
								SystemLog.sysLog(SystemLog.LOG_EMERG,
										"controller process destroyed");
								System.out.println(amtConfig.getMsg(AmtConfig.CONTROLLER_PROCESS_ERROR));
								status = AmtConfig.CONTROLLER_PROCESS_ERROR;
								ei.printStackTrace(SystemLog.logPrintStream);
							}
							}

						} else {
							try {
								// Every other command is one request and a one-line reply. For
								// "log", the reply is used as a file path.
								controllerCmdResponse = sendCmd(IPAddress,
										coi.mPortNumber, cmd);

								// show the log file with notepad or xterm
								if (cmd.equals("log")) {
									try {
										if (System.getProperties()
												.getProperty("os.name")
												.startsWith("Windows")) {
											// On Windows the log opens in notepad. Elsewhere an
											// xterm with 500 lines of scrollback follows the file
											// with tail -f and is titled with the file name.
											Runtime.getRuntime()
													.exec(new String[] {
															"notepad",
															controllerCmdResponse });
										} else {
											Runtime
													.getRuntime()
													.exec(new String[] {
															"xterm", "-sb", "-sl", "500",
															"-title",
															(new File(
																	controllerCmdResponse))
																	.getName(),
															"-e", "tail", "-f",
															controllerCmdResponse });
										}
									} catch (IOException ei) {
										ei.printStackTrace(SystemLog.logPrintStream);
									}
								} else if (cmd.equals("stop")) {
									System.out.println(amtConfig.getMsg(AmtConfig.CONTROLLER_STOPPED_SUCC));
									status = AmtConfig.CONTROLLER_STOPPED_SUCC;
								} else if (cmd.equals("status")) {
									System.out.println(amtConfig.getMsg(AmtConfig.CONTROLLER_UP_SUCC));
									status = AmtConfig.CONTROLLER_UP_SUCC;
								} // end else if
								else if (cmd.equals("continue")) {
									System.out.println(amtConfig.getMsg(AmtConfig.CONTROLLER_CONTINUED_SUCC));
									status = AmtConfig.CONTROLLER_CONTINUED_SUCC;
								} else if (cmd.equals("pause")) {
									System.out.println(amtConfig.getMsg(AmtConfig.CONTROLLER_PAUSED_SUCC));
									status = AmtConfig.CONTROLLER_PAUSED_SUCC;
								}
							} // end try
							// controller timeout
							catch (InterruptedIOException iOException) {
								System.out.println(amtConfig.getMsg(AmtConfig.CONTROLLER_COMM_ERROR));
								status = AmtConfig.CONTROLLER_COMM_ERROR;
								iOException.printStackTrace(SystemLog.logPrintStream);
							} catch (IOException e) {

								// For "status", a failed connection means no controller is
								// running. That case is reported as 105 and no stack trace is
								// logged.
								if (cmd.equals("status")) {
									System.out.println(amtConfig.getMsg(AmtConfig.CONTROLLER_DOWN_SUCC));
									status = AmtConfig.CONTROLLER_DOWN_SUCC;
								} else {
									System.out.println(amtConfig.getMsg(AmtConfig.CONTROLLER_COMM_ERROR));
									status = AmtConfig.CONTROLLER_COMM_ERROR;
									e.printStackTrace(SystemLog.logPrintStream);
								}
							}
						}
						// Printed for every outcome of the controller command except an unknown
						// host.
						System.out.println("controller_id=" + coid);

					} // end try
					// couldn't find host
					catch (UnknownHostException hostException) {
						System.out.println(amtConfig.getMsg(AmtConfig.CONTROLLER_UNKNOWN_HOST_ERROR));
						status = AmtConfig.CONTROLLER_UNKNOWN_HOST_ERROR;
					}
				}
				// coi == null no matching controller configuration found for
				// specified controller id
				else { 
					System.out.println(amtConfig.getMsg(AmtConfig.CONTROLLER_SPEC_ACCESS_ERROR));
					status = AmtConfig.CONTROLLER_SPEC_ACCESS_ERROR;
				}
			}

			// check report run request

			if (rseen == 1) {
				// The database actions run after the controller command in this fixed order. Each
				// one overwrites status.
				status = runReport(reportName);
			}

			// check account search spec file

			if (sseen == 1) {
				status = processAccountSearchSpec(searchSpecFile);
			}

			// check job id to delete

			if (dseen == 1) {
				status = deleteJobId(deleteJobid);
			}

			// check job id to enable

			if (eseen == 1) {
				status = enableJobId(enableJobid);
			}

			if (bseen == 1) {
				status = enableJobIdBatchId(jobid, batchid);
			}

			// check database purge

			if (pseen == 1) {
				status = purgeDatabase(database);
			}

		}

		else {
			// None of the action options were given.
			System.out.println(amtConfig.getMsg(AmtConfig.OPT_PARAM_REQ_ERROR));
			status = AmtConfig.OPT_PARAM_REQ_ERROR;
		}

		System.exit(status);

	} // end of main

	/**
	 * 
	 * prints the script usage
	 */
	public static void usage() {

		System.err.println("Account Migration Tool User Interface");
		System.err
				.println("(c) Copyright 2001-2009 Example Software Inc. All rights reserved.");
		System.err.println("usage: " + mPrgName + " \\" + "\n"
				+ "\t [-f <configuration_file>] " + " \\" + "\n"
				+ "\t [-a <controller_id>] " + " \\" + "\n"
				+ "\t {-c {start|stop|pause|continue|status|log} |" + " \\"
				+ "\n" + "\t  -s <account_search_spec_file> |" + " \\" + "\n"
				+ "\t  -d <job_id> |" + " \\" + "\n" + "\t  -e <job_id> |"
				+ "\\" + "\n" + "\t  -b <job_id>:<batch_id> |" + "\\" + "\n"
				+ "\t  -r <report_name> |" + "\\" + "\n" + "\t  -p <database> |"
				+ " \\" + "\n" + "\t  -h}");

	} // end of usage
    
	/**
	 * Streams the class-path resource com/portal/amt/<reportName>.sql into sqlplus line by line.
	 * Returns 110 on success, 210 if interrupted, 211 on any other error.
	 */
	public static int runReport(String reportName) {
		int returnStatus = 0;
		try {

			// get instance of primary database and connect to it using sqlplus;
			// the password is handed over separately from the command line
			MultidbInstance primaryDb = amtConfig.getPrimaryMultidbInstance();
			Process runtimeProcess = DatabaseConnection.exec_sql_cmd("sqlplus -silent " + primaryDb.mUserName + "/" + "PASSWORD" + "@" + primaryDb.mInstanceName, primaryDb.mUserPassword);
			
			InputStream sqlOutput = runtimeProcess.getInputStream();
			OutputStream sqlInput = runtimeProcess.getOutputStream();

			// read the sql statements of the report resource
			// and transfer them to the sqlplus process
			String inputLine = null;

			InputStream stream = ClassLoader.getSystemResourceAsStream("com/portal/amt" + "/" + reportName + ".sql");
			if(stream == null){
				throw new IOException("report type "+ reportName +" could not be found");
			}
			BufferedReader reportReader = new BufferedReader(
					new InputStreamReader(stream));
			
			BufferedReader is = new BufferedReader(new InputStreamReader(System.in));
			String userInput = null;
			
			while ((inputLine = reportReader.readLine()) != null) {
				StringBuffer sb = new StringBuffer(inputLine).append("\n");
				// send current SQL statement to process
				sqlInput.write(sb.toString().getBytes());
				sqlInput.flush();

				// grab password or other from user

				if (inputLine.indexOf("ACCEPT") != -1) {
					// don't read EOL
					int rin;
					while ((rin = sqlOutput.read()) != -1) {
						System.out.print((char) rin);
						if ((char) rin == ':') {
							System.out.print(' ');
							break;
						}
					} // end while

					userInput = is.readLine();
					sb = new StringBuffer(userInput).append("\n");
					sqlInput.write(sb.toString().getBytes());
					sqlInput.flush();
				} // end if
			} // end while reading the report statements

			// flush remaining input and print the process output
			sqlInput.flush();
			int rin;
			// read returns -1 only once sqlplus closes its output. The process input is not closed
			// here, so the script itself has to end the sqlplus session.
			while ((rin = sqlOutput.read()) != -1) {
				System.out.print((char) rin);
			}

			sqlOutput.close();
			runtimeProcess.waitFor();
			returnStatus = AmtConfig.REPORT_SUCC;
		} catch (InterruptedException ie) {
			System.out.println(amtConfig.getMsg(AmtConfig.REPORT_PROCESS_ERROR));
			returnStatus = AmtConfig.REPORT_PROCESS_ERROR;
			SystemLog.sysLog(SystemLog.LOG_ALERT, "exception: "
					+ ie.getMessage());
			ie.printStackTrace(SystemLog.logPrintStream);
            
		} catch (Exception e) {
			// I/O errors and every other failure
			System.out.println(amtConfig.getMsg(AmtConfig.REPORT_SCRIPT_ACCESS_ERROR));
			returnStatus = AmtConfig.REPORT_SCRIPT_ACCESS_ERROR;
			SystemLog.sysLog(SystemLog.LOG_ALERT, "exception: "
					+ e.getMessage());
			e.printStackTrace(SystemLog.logPrintStream);
		}
		return returnStatus;
	} // end of runReport

	/**
	 * Parses the search spec and starts an account search. In inclusive migration mode, a second
	 * parse built with the insert flag set to true is passed as well. Prints the job id and
	 * returns 106, or returns 204, 205, 206, 215 or 216 on the matching failure.
	 */
	public static int processAccountSearchSpec(String searchSpecFile) {

		int returnStatus = 0;
        long jobId = 0;
		try {

			AmtResetSeq amtResetSeq = new AmtResetSeq(amtConfig);

            // get max value of the reset pin sequence
			long pinResetSeqMaxValue = amtResetSeq.getPinResetSeqMaxValue();
			// The maximum of the reset sequence is computed once and given to both spec instances.
			SystemLog.sysLog(SystemLog.LOG_INFO, "pinResetSeqMaxValue = " + pinResetSeqMaxValue);
			AccountSearchSpec selectAccountSearchSpec = new AccountSearchSpec(
					amtConfig, pinResetSeqMaxValue, false);

			SystemLog.sysLog(SystemLog.LOG_DEBUG, "generate SQL statement: "
					+ selectAccountSearchSpec
							.parseAccountSearchSpec(searchSpecFile));

			AccountSearch accountSearch = new AccountSearch(amtConfig);

			if (selectAccountSearchSpec.isInclusiveMigrationMode()) {

				AccountSearchSpec insertAccountSearchSpec = new AccountSearchSpec(
						amtConfig, pinResetSeqMaxValue, true);

				SystemLog.sysLog(SystemLog.LOG_DEBUG, "generate SQL statement: "
						+ insertAccountSearchSpec
								.parseAccountSearchSpec(searchSpecFile));

				jobId = accountSearch.start(selectAccountSearchSpec,
						insertAccountSearchSpec);
			} else {
				jobId = accountSearch.start(selectAccountSearchSpec, null);
			}

			System.out.println(amtConfig.getMsg(AmtConfig.SUBMIT_JOB_SUCC));
			System.out.println("job_id=" + jobId);
			returnStatus = AmtConfig.SUBMIT_JOB_SUCC;

		}catch (EmptyResultSetException e) {
			System.out.println(amtConfig.getMsg(AmtConfig.EMPTY_RESULTSET_ERROR));
			returnStatus = AmtConfig.EMPTY_RESULTSET_ERROR;
			SystemLog.sysLog(SystemLog.LOG_DEBUG, "exception: " + e);
		
		
		} catch (SQLException e) {
			System.out.println(amtConfig.getMsg(AmtConfig.OPERATION_ROLLBACK_ERROR));
			returnStatus = AmtConfig.OPERATION_ROLLBACK_ERROR;
			SystemLog.sysLog(SystemLog.LOG_DEBUG, "exception: " + e);
			e.printStackTrace(SystemLog.logPrintStream);
		}

		catch (ParseException pe) {
			System.out.println(amtConfig.getMsg(AmtConfig.SEARCH_SPEC_PARSE_ERROR));
			// print message from the parser
			System.out.println(pe.getMessage());
			returnStatus = AmtConfig.SEARCH_SPEC_PARSE_ERROR;
			SystemLog.sysLog(SystemLog.LOG_DEBUG, "exception: " + pe);

		}

		catch (IOException e) {
			System.out.println(amtConfig.getMsg(AmtConfig.SEARCH_SPEC_IO_ERROR));
			returnStatus = AmtConfig.SEARCH_SPEC_IO_ERROR;
			SystemLog.sysLog(SystemLog.LOG_DEBUG, "exception: " + e);
			e.printStackTrace(SystemLog.logPrintStream);
		}
        catch (DynamicClassLoadException e) {
			System.out.println(amtConfig.getMsg(AmtConfig.CONVERSION_CLASS_LOAD_ERROR));
			returnStatus = AmtConfig.CONVERSION_CLASS_LOAD_ERROR;
			SystemLog.sysLog(SystemLog.LOG_DEBUG, "exception: " + e);
		
		} 

		return returnStatus;
	} // end of processAccountSearchSpec

	/**
	 * Each of these wrappers builds a fresh AccountSearch and returns its result unchanged as the
	 * exit status.
	 */
	public static int purgeDatabase(String argument) {
		AccountSearch accountSearch = new AccountSearch(amtConfig);
		return accountSearch.purge(argument);

	} // end of purge(String argument)

	public static int deleteJobId(String argument) {
		AccountSearch accountSearch = new AccountSearch(amtConfig);
		return accountSearch.delete(argument);

	} // end of delete(String argument)

	public static int enableJobIdBatchId(String jobId, String batchId) {
		AccountSearch accountSearch = new AccountSearch(amtConfig);
		return accountSearch.enableBatch(jobId, batchId);

	} // end of enableJob(String argument)

	public static int enableJobId(String argument) {
		AccountSearch accountSearch = new AccountSearch(amtConfig);
		return accountSearch.enable(argument);

	} // end of enable(String argument)
	
	/**
	 * Opens one connection per command, sends cmd as one line and returns the first reply line.
	 * The reply is null if the controller closes the connection without answering.
	 */
	public static String sendCmd(InetAddress IPAddress, int portNumber,
			String cmd) throws IOException
    {

		Socket clientSocket = null;
		
		try {
			clientSocket = new Socket(IPAddress, portNumber);
			// set timeout in seconds
			clientSocket.setSoTimeout(SOCKET_READ_TIMEOUT * 1000);

			PrintWriter out = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(clientSocket.getOutputStream())),
					true);

			BufferedReader in = new BufferedReader(new InputStreamReader(
					clientSocket.getInputStream()));
			out.println(cmd);
			String response = in.readLine();

			return response;
		} finally {
			if (clientSocket != null) {
				clientSocket.close();
			}
		}

	} // end of sendCmd

}
