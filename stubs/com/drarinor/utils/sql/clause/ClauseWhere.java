// Stand-in for the host's ClauseWhere: conditions joined by AND.
package com.drarinor.utils.sql.clause;

import com.drarinor.utils.sql.criterespecifique.ConditionHelper.Condition;

import java.util.ArrayList;
import java.util.List;

public class ClauseWhere {

    private final List<String> conditions = new ArrayList<>();

    public ClauseWhere() {
    }

    public ClauseWhere(Condition premiereCondition) {
        setPremiereCondition(premiereCondition);
    }

    public void setPremiereCondition(Condition condition) {
        conditions.add(0, condition.formaterCondition());
    }

    /** On an empty clause, the first condition. */
    public ClauseWhere and(Condition condition) {
        conditions.add(condition.formaterCondition());
        return this;
    }

    /** "WHERE c1 AND c2 ...", or "" without condition. */
    public String formaterSQL() {
        return conditions.isEmpty() ? "" : "WHERE " + String.join(" AND ", conditions);
    }
}
