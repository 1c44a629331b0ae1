/*
 * Stand-in for the billing system's client library (com.portal.pcm.fields): field PIN_FLD_ACCOUNTS.
 */
package com.portal.pcm.fields;

import com.portal.pcm.Field;
import com.portal.pcm.FList;

public class FldAccounts extends Field<FList> {
    private static final FldAccounts INSTANCE = new FldAccounts();

    private FldAccounts() {
        super(1503, ARRAY, "PIN_FLD_ACCOUNTS");
    }

    public static FldAccounts getInst() {
        return INSTANCE;
    }
}
