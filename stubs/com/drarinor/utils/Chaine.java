// Stand-in for the host's Chaine: string helpers for semicolon lists and tag parameters.
package com.drarinor.utils;

import java.util.Vector;

public final class Chaine {

    private Chaine() {
    }

    /** The items of a ";" list (empty items dropped), in a vector the caller may change. */
    public static Vector<String> getVecteurPointsVirgules(String liste) {
        Vector<String> items = new Vector<>();
        if (liste != null) {
            for (String item : liste.split(";")) {
                if (!item.isEmpty()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** Puts back the semicolons that the page editor wrote as the entity &#59; in tag parameters. */
    public static String remplacerPointsVirgules(String texte) {
        return texte == null ? null : texte.replace("&#59;", ";");
    }
}
