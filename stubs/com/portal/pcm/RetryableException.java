/*
 * Stand-in for the billing system's client library (com.portal.pcm): one error class of
 * EBufException.
 */
package com.portal.pcm;

public class RetryableException extends EBufException {
    public RetryableException(String message, int error) {
        super(message, error);
    }
}
