// Stand-in for the xUtils ORM condition builder com.lidroid.xutils.db.sqlite.WhereBuilder: "="
// conditions on columns joined with AND, the values passed as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    public final StringBuilder sql = new StringBuilder();
    public final List<String> args = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        // This stub accepts only "=" on word-character columns; xUtils WhereBuilder also takes
        // operators such as "<", "like" and "in".
        if (!"=".equals(op) || !column.matches("\\w+")) {
            throw new IllegalArgumentException(column + " " + op);
        }
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        if (value == null) {
            sql.append('"').append(column).append("\" IS NULL");
        } else {
            sql.append('"').append(column).append("\" = ?");
            args.add(String.valueOf(value));
        }
        return this;
    }
}
