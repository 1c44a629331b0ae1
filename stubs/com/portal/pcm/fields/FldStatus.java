/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_STATUS.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;

public class FldStatus extends Field<Integer> {
    private static final FldStatus INSTANCE = new FldStatus();

    private FldStatus() {
        super(145, ENUM, "PIN_FLD_STATUS");
    }

    public static FldStatus getInst() {
        return INSTANCE;
    }
}
