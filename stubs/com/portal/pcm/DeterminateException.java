/*
 * Stand-in for the billing system's client library (com.portal.pcm): one error class of
 * EBufException.
 */
package com.portal.pcm;

public class DeterminateException extends EBufException {
    public DeterminateException(String message, int error) {
        super(message, error);
    }
}
