package com.portal.amt;

/**
 * * This class wrappers the fact that no job data has been extracted from the
 * Job_T table
 */

public class NoJobException extends Exception {
    public NoJobException() {
    }

    /**
     * @param msg
     */
    public NoJobException(String msg) {
        super(msg);
    }
}
