/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_OBJECT.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;
import com.portal.pcm.Poid;

public class FldObject extends Field<Poid> {
    private static final FldObject INSTANCE = new FldObject();

    private FldObject() {
        super(46, POID, "PIN_FLD_OBJECT");
    }

    public static FldObject getInst() {
        return INSTANCE;
    }
}
