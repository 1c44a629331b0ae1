package com.portal.amt;

public class AccountBatchConstants {

    /**
     * These constants are used to define the status of accounts
     * currently being migrated
     */
    public static final int NOT_PROCESSED       = 1;    // batch not processed yet
    public static final int IN_PROGRESS         = 2;    // batch in progress
    public static final int FINISHED            = 3;    // batch finished
    public static final int FAILED              = 4;    // batch failed
    public static final int SRC_DELETED         = 5;
    public static final int BAL_MIGRATED        = 6;

    /**
     * Stage codes 7 to 9 follow on from the status codes above, so none of them equals a status.
     */
    public static final int TAMM_PRE_MIGRATION  = 7;
    public static final int TAMM_MIGRATION      = 8;
    public static final int TAMM_POST_MIGRATION = 9;

    /**
     * Batch type values reuse 1 and 2, which are also NOT_PROCESSED and IN_PROGRESS, so they are
     * only meaningful in mBatchType.
     */
    public static final int SINGLE_TYPE         = 1;
    public static final int GROUP_TYPE          = 2;
}
