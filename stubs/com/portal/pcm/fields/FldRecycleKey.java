/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_RECYCLE_KEY.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;

public class FldRecycleKey extends Field<String> {
    private static final FldRecycleKey INSTANCE = new FldRecycleKey();

    private FldRecycleKey() {
        super(8006, STR, "PIN_FLD_RECYCLE_KEY");
    }

    public static FldRecycleKey getInst() {
        return INSTANCE;
    }
}
