// Stand-in for the host's ClauseOrderBy.
package com.drarinor.utils.sql.clause;

public class ClauseOrderBy {

    public enum SensDeTri {
        ASC, DESC
    }

    private final String colonne;

    private final SensDeTri sens;

    public ClauseOrderBy(String colonne, SensDeTri sens) {
        this.colonne = colonne;
        this.sens = sens;
    }

    public String formaterSQL() {
        return "ORDER BY " + colonne + " " + sens;
    }
}
