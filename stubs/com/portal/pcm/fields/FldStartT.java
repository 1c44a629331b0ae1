/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_START_T.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;
import java.util.Date;

public class FldStartT extends Field<Date> {
    private static final FldStartT INSTANCE = new FldStartT();

    private FldStartT() {
        super(61, TSTAMP, "PIN_FLD_START_T");
    }

    public static FldStartT getInst() {
        return INSTANCE;
    }
}
