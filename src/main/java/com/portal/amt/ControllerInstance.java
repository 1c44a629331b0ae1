/*
 * Holds one controller's settings as public fields; the hold period defaults to 120 and the
 * concurrent job number to 20.
 */
package com.portal.amt;

public class ControllerInstance {
	public int mControllerNumber = 0;
	public String mLogDirectory = null;
	public int mPortNumber = 0;
	public String mServer = null;
	public int mThreadCount = 0;
	public int mSyslogPriority = 0;
	public boolean mEventGeneration = false;
	public int mHoldPeriod = 120;
	public String mAMTQueueUserName = null;
	public String mAMTQueueName = null;
	public int mConcurrentJobNumber = 20;
}
