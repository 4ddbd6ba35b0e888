// Stand-in for the host's AddToDataSourceException (unchecked, as its callers do not declare it).
package com.jaldavex.jtf.datasource.exceptions;

public class AddToDataSourceException extends DataSourceException {

    private static final long serialVersionUID = 1L;

    public AddToDataSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
