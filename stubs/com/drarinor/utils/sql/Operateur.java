// Stand-in for the host's Operateur: SQL comparison operators.
package com.drarinor.utils.sql;

public enum Operateur {
    EGAL("="), GREATER_EQUALS(">="), LESS_THAN("<"), REGEXP("REGEXP");

    private final String sql;

    Operateur(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
