/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_PROGRAM_NAME.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;

public class FldProgramName extends Field<String> {
    private static final FldProgramName INSTANCE = new FldProgramName();

    private FldProgramName() {
        super(67, STR, "PIN_FLD_PROGRAM_NAME");
    }

    public static FldProgramName getInst() {
        return INSTANCE;
    }
}
