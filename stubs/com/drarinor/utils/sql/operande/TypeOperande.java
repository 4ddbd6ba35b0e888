// Stand-in for the host's TypeOperande: how a value is written in SQL.
package com.drarinor.utils.sql.operande;

import com.drarinor.utils.EscapeString;

import java.text.SimpleDateFormat;
import java.util.Date;

public enum TypeOperande {
    LONG, VARCHAR, DATE, NON_ECHAPABLE;

    /** The SQL literal of the value: a number, a quoted escaped text or date, or as given. */
    public String formater(Object valeur) {
        switch (this) {
            case LONG:
                return String.valueOf(Long.parseLong(String.valueOf(valeur)));
            case DATE:
                return "'" + new SimpleDateFormat("yyyy-MM-dd").format((Date) valeur) + "'";
            case NON_ECHAPABLE:
                return String.valueOf(valeur);
            default:
                return "'" + EscapeString.escapeSql(String.valueOf(valeur)) + "'";
        }
    }
}
