// Stand-in for the host's ErreurReferenceException: a reference check that failed.
package com.ixtevo.usinesite.exception;

public class ErreurReferenceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ErreurReferenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
