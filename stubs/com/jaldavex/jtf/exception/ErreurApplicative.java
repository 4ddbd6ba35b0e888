// Stand-in for the host's ErreurApplicative: an error shown to the user.
package com.jaldavex.jtf.exception;

public class ErreurApplicative extends Exception {

    private static final long serialVersionUID = 1L;

    public ErreurApplicative(String message) {
        super(message);
    }
}
