// Stand-in for the host's ConditionHelper: builds the SQL conditions of a WHERE clause.
package com.drarinor.utils.sql.criterespecifique;

import com.drarinor.utils.EscapeString;
import com.drarinor.utils.sql.Operateur;
import com.drarinor.utils.sql.operande.TypeOperande;

import java.util.Collection;
import java.util.StringJoiner;

public final class ConditionHelper {

    private ConditionHelper() {
    }

    /** One SQL condition. */
    public static class Condition {

        private final String sql;

        Condition(String sql) {
            this.sql = sql;
        }

        public String formaterCondition() {
            return sql;
        }
    }

    public static Condition genericConditionSurColonne(String colonne, Object valeur, TypeOperande type, Operateur operateur) {
        return new Condition(colonne + " " + operateur.getSql() + " " + type.formater(valeur));
    }

    public static Condition egal(String colonne, Object valeur, TypeOperande type) {
        return genericConditionSurColonne(colonne, valeur, type, Operateur.EGAL);
    }

    public static Condition egalVarchar(String colonne, String valeur) {
        return egal(colonne, valeur, TypeOperande.VARCHAR);
    }

    public static Condition greaterEquals(String colonne, Object valeur, TypeOperande type) {
        return genericConditionSurColonne(colonne, valeur, type, Operateur.GREATER_EQUALS);
    }

    public static Condition lessThan(String colonne, Object valeur, TypeOperande type) {
        return genericConditionSurColonne(colonne, valeur, type, Operateur.LESS_THAN);
    }

    /** colonne LIKE avant + valeur + apres. */
    public static Condition like(String colonne, String valeur, String avant, String apres) {
        return new Condition(colonne + " LIKE '" + EscapeString.escapeSql(avant + valeur + apres) + "'");
    }

    public static Condition in(String colonne, Collection<String> valeurs) {
        StringJoiner liste = new StringJoiner(", ", colonne + " IN (", ")");
        for (String valeur : valeurs) {
            liste.add("'" + EscapeString.escapeSql(valeur) + "'");
        }
        return new Condition(liste.toString());
    }

    /** Each word of the text in the column. */
    public static Condition rechercheMots(String colonne, String texte) {
        StringJoiner mots = new StringJoiner(" AND ", "(", ")");
        for (String mot : texte.trim().split("\\s+")) {
            mots.add(like(colonne, mot, "%", "%").formaterCondition());
        }
        return new Condition(mots.toString());
    }

    /** The rows attached to this structure (the stand-in host keeps no structure tree). */
    public static Condition getConditionStructure(String colonne, String codeStructure) {
        return egalVarchar(colonne, codeStructure);
    }

    /** The rows of this rubrique (the stand-in host keeps no rubrique tree). */
    public static Condition getConditionRubrique(String colonne, String codeRubrique) {
        return egalVarchar(colonne, codeRubrique);
    }
}
