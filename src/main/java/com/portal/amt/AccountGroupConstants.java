package com.portal.amt;

public class AccountGroupConstants {

    public static final int NOT_PROCESSED       = 1;    // group not processed yet
    public static final int GROUP_DISABLING     = 2;    // group in disabling stage
    public static final int GROUP_READY         = 3;    // group ready
    public static final int GROUP_IN_PROGRESS   = 4;    // group in progress
    public static final int GROUP_FINISHED      = 5;    // group finished
    public static final int GROUP_FAILED        = 6;    // account group failed
    /**
     * FAILED (7) is a separate value from GROUP_FAILED (6), so a check for one never matches the
     * other.
     */
    public static final int FAILED              = 7;    // account group failed
}
