/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_STRING.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;

public class FldString extends Field<String> {
    private static final FldString INSTANCE = new FldString();

    private FldString() {
        super(8008, STR, "PIN_FLD_STRING");
    }

    public static FldString getInst() {
        return INSTANCE;
    }
}
