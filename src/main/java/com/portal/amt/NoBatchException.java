package com.portal.amt;

/**
 * * This class wrappers the fact that we have not (yet) got a batch ID assigned
 * to us
 */

public class NoBatchException extends Exception {
    public NoBatchException() {
    }

    /**
     * @param msg
     */
    public NoBatchException(String msg) {
        super(msg);
    }

}
