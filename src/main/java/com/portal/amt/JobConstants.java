/*
 * Integer job-state codes as public static final constants, from 0x00 to 0x0d; the class has no
 * methods or instance state.
 */
package com.portal.amt;

/**
 * This class is used to hold all job states.
 */
public class JobConstants {
    public static final int DISABLED = 0x00;
    public static final int NOT_PROCESSED = 0x01;
    public static final int IN_PROGRESS = 0x02;
    public static final int FINISHED = 0x03;
    public static final int FAILED = 0x04;
    /**
     * The codes skip 0x05; no constant here uses it.
     */
    public static final int BAL_MIGRATED = 0x06; // 6
    public static final int READY = 0x07; // 7
    public static final int PRE_MIGRATION_WAITING = 0x08;
    public static final int PRE_MIGRATION = 0x09;
    public static final int POST_MIGRATION_WAITING = 0x0a;
    public static final int POST_MIGRATION = 0x0b;
    public static final int JOB_RECYCLE = 0x0c;
    public static final int PRE_JOB_RECYCLE = 0x0d;

}
