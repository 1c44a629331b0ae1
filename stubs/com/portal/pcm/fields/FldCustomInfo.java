/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_CUSTOM_INFO.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;
import com.portal.pcm.FList;

public class FldCustomInfo extends Field<FList> {
    private static final FldCustomInfo INSTANCE = new FldCustomInfo();

    private FldCustomInfo() {
        super(8002, SUBSTRUCT, "PIN_FLD_CUSTOM_INFO");
    }

    public static FldCustomInfo getInst() {
        return INSTANCE;
    }
}
