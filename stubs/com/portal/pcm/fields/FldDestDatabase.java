/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_DEST_DATABASE.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;

public class FldDestDatabase extends Field<String> {
    private static final FldDestDatabase INSTANCE = new FldDestDatabase();

    private FldDestDatabase() {
        super(8003, STR, "PIN_FLD_DEST_DATABASE");
    }

    public static FldDestDatabase getInst() {
        return INSTANCE;
    }
}
