// Stand-in for the xUtils ORM query builder com.lidroid.xutils.db.sqlite.Selector.
package com.lidroid.xutils.db.sqlite;

public class Selector {

    public final Class<?> entityType;
    public WhereBuilder where;
    public String orderBy;
    public int limit;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where = where.and(column, op, value);
        return this;
    }

    /**
     * This stub throws on names with non-word characters; xUtils Selector accepts any column name.
     */
    public Selector orderBy(String column, boolean desc) {
        if (!column.matches("\\w+")) {
            throw new IllegalArgumentException(column);
        }
        orderBy = '"' + column + '"' + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }
}
