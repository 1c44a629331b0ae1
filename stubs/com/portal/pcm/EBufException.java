/*
 * Stand-in for the billing system's client library (com.portal.pcm): the error that a
 * connection-manager call raises, with the error buffer fields that CompactFList prints.
 */
package com.portal.pcm;

import java.util.Date;

public class EBufException extends Exception {
    private final int mError;
    private final Date mTime = new Date();

    public EBufException(String message) {
        this(message, 0);
    }

    public EBufException(String message, int error) {
        super(message);
        mError = error;
    }

    public int getLocation() {
        return 0;
    }

    public int getError() {
        return mError;
    }

    public int getField() {
        return 0;
    }

    public int getRecordID() {
        return 0;
    }

    public int getReserved() {
        return 0;
    }

    public int getFacility() {
        return 0;
    }

    public int getMessageID() {
        return 0;
    }

    public Date getErrorTime() {
        return mTime;
    }

    public int getVersion() {
        return 1;
    }

    public int getReserved2() {
        return 0;
    }
}
