// Stand-in for the xUtils ORM condition builder com.lidroid.xutils.db.sqlite.WhereBuilder: column
// conditions joined with AND, the values passed as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    public final StringBuilder sql = new StringBuilder();
    public final List<String> args = new ArrayList<>();

    private WhereBuilder() {
    }

    /** op is one of =, !=, <>, <, <=, >, >=, LIKE. */
    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (!op.matches("=|!=|<>|<|<=|>|>=|(?i)like") || !column.matches("\\w+")) {
            throw new IllegalArgumentException(column + " " + op);
        }
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        if (value == null) {
            sql.append('"').append(column).append('"').append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append('"').append(column).append("\" ").append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }
}
