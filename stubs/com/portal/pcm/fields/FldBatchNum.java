/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_BATCH_NUM.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;

public class FldBatchNum extends Field<Integer> {
    private static final FldBatchNum INSTANCE = new FldBatchNum();

    private FldBatchNum() {
        super(8000, INT, "PIN_FLD_BATCH_NUM");
    }

    public static FldBatchNum getInst() {
        return INSTANCE;
    }
}
