/*
 * Runs one AMT controller: a thread that owns N Worker threads sharing one AmtQueue plus one
 * Monitor, and accepts one-line text commands on a TCP port. The constructor loads the
 * controller_<id> settings, redirects the log to a timestamped file, binds the port, builds the
 * workers and the monitor, then starts the listener. The commands continue, pause and stop switch
 * the active and exit flags of every worker and the monitor. log replies with the log file path,
 * and status replies with whether processing is active. pause blocks the listener until no worker
 * and not the monitor reports being busy.
 */
package com.portal.amt;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class Controller extends Thread {
    private ControllerInstance mControllerInstance = null;
    private SimpleDateFormat timeStamp =
        new SimpleDateFormat("yyyyMMddHHmm");
    private String mLogFileName = null;
    private Vector<Worker> workerThread = null;
    private Monitor monitorThread = null;
    private ServerSocket srvSocket = null;
    private AmtQueue queue = null;
    /**
     * True while the workers and the monitor are set active; it starts true.
     */
    private boolean fProcessing = true;
    /**
     * Set by stop; the accept loop checks it before each new connection.
     */
    private boolean fExit = false;

	/**
	 * Starts a Controller for the given configuration file and id.
	 */
    public static void main(String[] args)  {
    	// Needs exactly a configuration file and a controller id; the id selects the
    	// controller_<id> settings.
    	if (args.length != 2) {
            System.out.println("usage: java com.portal.amt.Controller " +
            	"<configuration_file_name> <id>");
			System.exit(1);
    	}

    	AmtConfig config = new AmtConfig(args[0]);
		// The constructor starts the listener thread itself, so the object need not be kept.
		new Controller(config, args[1]);
    }

	public Controller(AmtConfig config, String id) {
		try {
			mControllerInstance = config.getControllerInstance("controller_" +
				id);
			// The file name carries a minute-resolution yyyyMMddHHmm timestamp, so a start in a
			// new minute gets its own log.
			mLogFileName = mControllerInstance.mLogDirectory +
				File.separator + "controller_" +
				timeStamp.format(new java.util.Date()) + ".log";

			SystemLog.redirectLogOutput(mLogFileName);
			SystemLog.setLogMask(mControllerInstance.mSyslogPriority, true);

            SystemLog.
            	sysLog(SystemLog.LOG_NOTICE, "AMT Controller: Release 1.0");
            SystemLog.
            	sysLog(SystemLog.LOG_NOTICE, "(c) Copyright 2001 Example Systems. " +
            	"All rights reserved.");

			srvSocket = new ServerSocket(mControllerInstance.mPortNumber);
			SystemLog.sysLog(SystemLog.LOG_INFO, "local port: " + 
					srvSocket.getLocalPort());

			workerThread = new Vector<Worker>(mControllerInstance.mThreadCount);
			queue = new AmtQueue(config);

			// Workers are numbered from 1 up to the thread count, and all of them share the same
			// queue.
			for (int i = 1; i <= mControllerInstance.mThreadCount; i++) {
				workerThread.addElement(new Worker(config, queue, i));
			}

			monitorThread = new Monitor(id, config, 1);
			this.setName("0");

			//  start the listener upon creation of the server socket
			//  to receive control commands
			start();
		}
		catch (IOException e) {
			// Any I/O error during setup, such as the port already being bound, ends the process
			// with the init error code.
			e.printStackTrace(SystemLog.logPrintStream);
			// without its port the controller can not run
			System.exit(AmtConfig.INIT_ERROR);
		}
	}

	public void continueProcessing() {
		SystemLog.sysLog(SystemLog.LOG_INFO, "continueProcessing()");

		// A repeated continue is only logged; otherwise every worker and the monitor are
		// reactivated.
		if (fProcessing == true) {
			SystemLog.sysLog(SystemLog.LOG_INFO,
				"Controller is already processing, continue command ignored");
		}
		else {
			fProcessing = true;

			for (int i = 0; i < workerThread.size(); i++) {
				workerThread.elementAt(i).setFActive(true);
			}

			monitorThread.setFActive(true);
		}
	}

	public void pauseProcessing() {
		SystemLog.sysLog(SystemLog.LOG_INFO, "pauseProcessing()");

		if (fProcessing == false) {
			SystemLog.sysLog(SystemLog.LOG_INFO,
				"Controller is already paused, pause command ignored");
		}
		else {
			fProcessing = false;

			for (int i = 0; i < workerThread.size(); i++) {
				workerThread.elementAt(i).setFActive(false);
			}

			monitorThread.setFActive(false);

			// Polls until every worker and the monitor report that they are not processing. After
			// the first busy worker it sleeps 2 s and skips the remaining workers; a busy monitor
			// adds another 2 s. Then the whole check repeats.
			boolean readyToReload = false;

			while (readyToReload == false) {
				// assume all threads are ready to reload until
				// proven otherwise...
				//
				readyToReload = true;

				for (int i = 0; i < workerThread.size(); i++) {
					if (workerThread.elementAt(i).isFProc()) {
						SystemLog.
							sysLog(SystemLog.LOG_INFO, "thread[" + i + "] " +
								"is NOT paused");
						readyToReload = false;

						try {
				    		SystemLog.sysLog(SystemLog.LOG_INFO, 
				    			"sleeping for 2[sec]");
							sleep(2000);
						}
						catch (InterruptedException e) {
					    	SystemLog.
					    		sysLog(SystemLog.LOG_DEBUG, "exception: " + e);
							e.printStackTrace(SystemLog.logPrintStream);
						}
						break;
					}
					else {
						SystemLog.sysLog(SystemLog.LOG_INFO, "thread[" + i +
							"] " + "is paused");
					}
				}

				if (monitorThread.isFProc()) {
					SystemLog.
						sysLog(SystemLog.LOG_INFO, "monitor thread is " +
						"NOT paused");
					readyToReload = false;

					try {
			    		SystemLog.sysLog(SystemLog.LOG_INFO, 
			    			"sleeping for 2[sec]");
						sleep(2000);
					}
					catch (InterruptedException e) {
				    	SystemLog.sysLog(SystemLog.LOG_DEBUG, "exception: " +
				    		e);
						e.printStackTrace(SystemLog.logPrintStream);
					}
				}
				else {
					SystemLog.sysLog(SystemLog.LOG_INFO,
						"monitor thread is paused");
				}
			}
		}
	}

	public void stopProcessing() {
		SystemLog.sysLog(SystemLog.LOG_INFO, "stopProcessing()");

		// Pausing first means the exit flags are set only after all threads have left their
		// current processing.
		if (fProcessing == true) {
			pauseProcessing();
		}

		// Ends the accept loop after the current command; the server socket is closed on the way
		// out of run.
		fExit = true;

		for (int i = 0; i < workerThread.size(); i++) {
			workerThread.elementAt(i).setFExit(true);
		}

		monitorThread.setFExit(true);

		SystemLog.sysLog(SystemLog.LOG_INFO, "final shutdown ...");
	}

	/**
	 * Listens for control commands until stopped.
	 */
    @Override
    public void run() {
		// Each connection carries one command line, which is handled and the socket closed before
		// the next accept. Unknown commands and connections with no line get no reply.
		while (!fExit) {
		    // Wait for next connection
		    try {
				Socket socket = srvSocket.accept();

				try {
		    		SystemLog.sysLog(SystemLog.LOG_INFO, "connection " +
		    			"accepted: " + socket);

					BufferedReader in = new BufferedReader(new
						InputStreamReader(socket.getInputStream()));
					PrintWriter out = new
						PrintWriter(socket.getOutputStream(), true);
					String cmd = in.readLine();
 
		    		if (cmd == null) {
		    			// connection closed without a command
		    		}
		    		else if (cmd.equals("continue")) {
			    		SystemLog.sysLog(SystemLog.LOG_INFO, "received " +
			    			"cmd = " + cmd);
						continueProcessing();
					}
		    		else if (cmd.equals("stop")) {
			    		SystemLog.sysLog(SystemLog.LOG_INFO, "received " +
			    			"cmd = " + cmd);
			    		stopProcessing();
					}
		    		else if (cmd.equals("pause")) {
			    		SystemLog.sysLog(SystemLog.LOG_INFO, "received " +
			    			"cmd = " + cmd);
			    		pauseProcessing();
		    		}
		    		else if (cmd.equals("log")) {
			    		SystemLog.sysLog(SystemLog.LOG_INFO, "received " +
			    			"cmd = " + cmd);
			    		// The PrintWriter auto-flushes on println, so the reply is sent before the
			    		// socket is closed.
			    		out.println(mLogFileName);
		    		}
		    		else if (cmd.equals("status")) {
			    		SystemLog.sysLog(SystemLog.LOG_INFO, "received " +
			    			"cmd = " + cmd);
			    		out.println("up and " +
							((fProcessing) ? "active" : "paused"));
		    		}
		    	}
		    	finally {
					socket.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace(SystemLog.logPrintStream);
			}
		}

		try {
			srvSocket.close();
		}
		catch (IOException e) {
			e.printStackTrace(SystemLog.logPrintStream);
		}
    }

    @Override
    protected void finalize() {
    	// Closes the server socket if run has not, and nulls the field so a second call does
    	// nothing.
    	if (srvSocket != null) {
    	    try {
    	    	srvSocket.close();
	    	}
	    	catch (IOException e) {
				e.printStackTrace(SystemLog.logPrintStream);
	    	}

    	    srvSocket = null;
		}
	}
}
