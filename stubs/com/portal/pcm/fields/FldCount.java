/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_COUNT.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;

public class FldCount extends Field<Integer> {
    private static final FldCount INSTANCE = new FldCount();

    private FldCount() {
        super(1050, INT, "PIN_FLD_COUNT");
    }

    public static FldCount getInst() {
        return INSTANCE;
    }
}
