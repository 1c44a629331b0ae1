package com.portal.amt;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *******************************************************************************
 *
 * Provides a log functionality to record messages.
 * It is used instead of System.out.println() function in some places
 *<p>
 *******************************************************************************
 */
public class SystemLog {
	/* System logging mask */

	static public final int LOG_EMERG = 0;
	static public final int LOG_ALERT = 1;
	static public final int LOG_CRIT = 2;
	static public final int LOG_ERR = 3;
	static public final int LOG_WARNING = 4;
	static public final int LOG_NOTICE = 5;
	static public final int LOG_INFO = 6;
	static public final int LOG_DEBUG = 7;

	private static byte maskpri = (byte) 0xFF;

	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MM/dd/yy HH:mm:ss:SSS");

	private static FileOutputStream logOutputStream = null;

	public static PrintStream logPrintStream = null;

	public static void redirectLogOutput(String aFile) {
		try {
			logOutputStream = new FileOutputStream(aFile, true);
			logPrintStream = new PrintStream(logOutputStream);
		} catch (FileNotFoundException e) {
			System.out.println("exception: " + e);
			e.printStackTrace(logPrintStream != null ? logPrintStream : System.out);
			System.exit(1);
		}
	}

	/**
	 *******************************************************************************
	 * 
	 * SystemLog method
	 *<p>
	 * Log the message according to the designated log level
	 *<p>
	 *******************************************************************************
	 */
	private static synchronized void sysLog(int priority, String threadname, String msg) {
		if ((1 << priority & maskpri) != 0)
			logPrintStream.println(threadname + " - "
					+ dateFormat.format(new Date()) + " - " + msg);
	}

	/**
	 * Log the message according to the designated log level
	 * <p>
	 * This variant of the method adds the running thread name
	 * <p>
	 */
	public static void sysLog(int priority, String msg) {
		sysLog(priority, Thread.currentThread().getName(), msg);
	}

	/**
	 *******************************************************************************
	 * 
	 * SystemLog method
	 *<p>
	 * set the log message level.<BR>
	 *<p>
	 *******************************************************************************
	 */
	public static void setLogMask(int priority, boolean upto) {
		if (!upto)
			maskpri = (byte) (1 << priority);
		else
			maskpri = (byte) ((1 << (priority + 1)) - 1);
	}

}
