/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_BATCHES.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;
import com.portal.pcm.FList;

public class FldBatches extends Field<FList> {
    private static final FldBatches INSTANCE = new FldBatches();

    private FldBatches() {
        super(8001, ARRAY, "PIN_FLD_BATCHES");
    }

    public static FldBatches getInst() {
        return INSTANCE;
    }
}
