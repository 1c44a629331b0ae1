package com.portal.amt;

/**
 * Plain holder for one migration batch; every field is public and starts at zero or null until the
 * caller fills it.
 */
public class AccountBatch {

    public long     mJobId = 0L;

    public long     mJobBatchId = 0L;

    public int      mBatchNum = 0;

    /*
     * batchType tells whether this batch holds single accounts or an
     * account group (see AccountBatchConstants).
     */
    public int      mBatchType = 0;

    public int      mGroupId = 0;

    public int      mTotalBatchCnt = 0;

    public int      mCurrentBatchCnt = 0;

    public MultidbInstance srcMultidbInstance   = null;
    public MultidbInstance destMultidbInstance  = null;

}
