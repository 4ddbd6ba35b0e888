// Stand-in for the host's RequeteSQL: the WHERE and ORDER BY suffix of a query.
package com.drarinor.utils.sql;

import com.drarinor.utils.sql.clause.ClauseOrderBy;
import com.drarinor.utils.sql.clause.ClauseWhere;

public class RequeteSQL {

    private ClauseWhere where;

    private ClauseOrderBy orderBy;

    public RequeteSQL where(ClauseWhere where) {
        this.where = where;
        return this;
    }

    public RequeteSQL orderBy(ClauseOrderBy orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public String formaterRequete() {
        return (where == null ? "" : where.formaterSQL()) + (orderBy == null ? "" : " " + orderBy.formaterSQL());
    }
}
