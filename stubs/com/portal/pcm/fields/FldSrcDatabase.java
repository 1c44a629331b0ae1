/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_SRC_DATABASE.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;

public class FldSrcDatabase extends Field<String> {
    private static final FldSrcDatabase INSTANCE = new FldSrcDatabase();

    private FldSrcDatabase() {
        super(8007, STR, "PIN_FLD_SRC_DATABASE");
    }

    public static FldSrcDatabase getInst() {
        return INSTANCE;
    }
}
