/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_END_T.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;
import java.util.Date;

public class FldEndT extends Field<Date> {
    private static final FldEndT INSTANCE = new FldEndT();

    private FldEndT() {
        super(62, TSTAMP, "PIN_FLD_END_T");
    }

    public static FldEndT getInst() {
        return INSTANCE;
    }
}
