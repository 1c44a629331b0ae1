package com.portal.amt;

/**
 * <pre>
 * *****************************************************************************
 *
 * Helper class for handling Name/Value pair
 *
 * we use this class to record which entries have been
 * populated by the end-user.
 *
 * *****************************************************************************
 * </pre>
 *
 */
public class NameValuePair {
    private String mName;
    private String mValue;

    void setName(String aName) {
        mName = aName;
    }

    void setValue(String aValue) {
        mValue = aValue;
    }

    String getName() {
        return mName;
    }

    String getValue() {
        return mValue;
    }

}
