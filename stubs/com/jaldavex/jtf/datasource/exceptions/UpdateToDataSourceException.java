// Stand-in for the host's UpdateToDataSourceException (unchecked, as its callers do not declare it).
package com.jaldavex.jtf.datasource.exceptions;

public class UpdateToDataSourceException extends DataSourceException {

    private static final long serialVersionUID = 1L;

    public UpdateToDataSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
