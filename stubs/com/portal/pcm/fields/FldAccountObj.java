/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_ACCOUNT_OBJ.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;
import com.portal.pcm.Poid;

public class FldAccountObj extends Field<Poid> {
    private static final FldAccountObj INSTANCE = new FldAccountObj();

    private FldAccountObj() {
        super(40, POID, "PIN_FLD_ACCOUNT_OBJ");
    }

    public static FldAccountObj getInst() {
        return INSTANCE;
    }
}
