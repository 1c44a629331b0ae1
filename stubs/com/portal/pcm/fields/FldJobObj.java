/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_JOB_OBJ.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;
import com.portal.pcm.Poid;

public class FldJobObj extends Field<Poid> {
    private static final FldJobObj INSTANCE = new FldJobObj();

    private FldJobObj() {
        super(8004, POID, "PIN_FLD_JOB_OBJ");
    }

    public static FldJobObj getInst() {
        return INSTANCE;
    }
}
