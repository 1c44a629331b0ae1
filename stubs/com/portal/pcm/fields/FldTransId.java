/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_TRANS_ID.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;

public class FldTransId extends Field<String> {
    private static final FldTransId INSTANCE = new FldTransId();

    private FldTransId() {
        super(8010, STR, "PIN_FLD_TRANS_ID");
    }

    public static FldTransId getInst() {
        return INSTANCE;
    }
}
