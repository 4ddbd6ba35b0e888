// Stand-in for the host's SqlDateConverter: java.util.Date to and from java.sql.Date (day only).
package com.ixtevo.datasource.sql.utils;

public final class SqlDateConverter {

    private SqlDateConverter() {
    }

    public static java.util.Date fromDate(java.sql.Date date) {
        return date == null ? null : new java.util.Date(date.getTime());
    }

    public static java.sql.Date toDate(java.util.Date date) {
        return date == null ? null : new java.sql.Date(date.getTime());
    }
}
