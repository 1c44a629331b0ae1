/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_SYS_DESCR.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;

public class FldSysDescr extends Field<String> {
    private static final FldSysDescr INSTANCE = new FldSysDescr();

    private FldSysDescr() {
        super(8009, STR, "PIN_FLD_SYS_DESCR");
    }

    public static FldSysDescr getInst() {
        return INSTANCE;
    }
}
