/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_OPCODE.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;

public class FldOpcode extends Field<Integer> {
    private static final FldOpcode INSTANCE = new FldOpcode();

    private FldOpcode() {
        super(1160, INT, "PIN_FLD_OPCODE");
    }

    public static FldOpcode getInst() {
        return INSTANCE;
    }
}
