/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_POIDS.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;
import com.portal.pcm.FList;

public class FldPoids extends Field<FList> {
    private static final FldPoids INSTANCE = new FldPoids();

    private FldPoids() {
        super(8005, ARRAY, "PIN_FLD_POIDS");
    }

    public static FldPoids getInst() {
        return INSTANCE;
    }
}
