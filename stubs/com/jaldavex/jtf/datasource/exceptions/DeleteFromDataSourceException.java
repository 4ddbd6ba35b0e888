// Stand-in for the host's DeleteFromDataSourceException (unchecked, as its callers do not declare it).
package com.jaldavex.jtf.datasource.exceptions;

public class DeleteFromDataSourceException extends DataSourceException {

    private static final long serialVersionUID = 1L;

    public DeleteFromDataSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
