/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_POID.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;
import com.portal.pcm.Poid;

public class FldPoid extends Field<Poid> {
    private static final FldPoid INSTANCE = new FldPoid();

    private FldPoid() {
        super(16, POID, "PIN_FLD_POID");
    }

    public static FldPoid getInst() {
        return INSTANCE;
    }
}
