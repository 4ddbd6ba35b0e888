// Stand-in for the host's EscapeString: SQL and HTML escaping.
package com.drarinor.utils;

import org.apache.commons.lang3.StringEscapeUtils;

public final class EscapeString {

    private EscapeString() {
    }

    /** Escapes a value for a quoted MySQL literal. */
    public static String escapeSql(String valeur) {
        return valeur == null ? null : valeur.replace("\\", "\\\\").replace("'", "''");
    }

    public static String unescapeHtml(String valeur) {
        return StringEscapeUtils.unescapeHtml4(valeur);
    }
}
