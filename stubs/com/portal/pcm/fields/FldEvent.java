/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_EVENT.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;
import com.portal.pcm.FList;

public class FldEvent extends Field<FList> {
    private static final FldEvent INSTANCE = new FldEvent();

    private FldEvent() {
        super(1100, SUBSTRUCT, "PIN_FLD_EVENT");
    }

    public static FldEvent getInst() {
        return INSTANCE;
    }
}
