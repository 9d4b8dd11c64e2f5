// Stand-in for ActiveAndroid's com.activeandroid.query.From (select side): where()/and() clauses are ANDed
// and their arguments appended in order.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class From {
    private final Class<? extends Model> type;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private String orderBy;
    private Integer limit;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public From where(String clause) {
        return where(clause, new Object[0]);
    }

    public From where(String clause, Object... args) {
        where.append(where.length() == 0 ? "(" : " AND (").append(clause).append(')');
        Collections.addAll(this.args, args);
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return ActiveAndroid.query(type, (where.length() == 0 ? "" : " WHERE " + where)
                + (orderBy == null ? "" : " ORDER BY " + orderBy)
                + (limit == null ? "" : " LIMIT " + limit), args.toArray());
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        List<T> rows = limit(1).execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
