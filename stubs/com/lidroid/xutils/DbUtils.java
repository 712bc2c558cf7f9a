// Stand-in for the xUtils ORM (com.lidroid.xutils.DbUtils): stores annotated beans in the app's
// SQLite database. A class's table is its @Table name; its columns are its non-static,
// non-transient int, long and String fields (a @Column name where given); the @Id field is the key.
// All values go to SQL as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

    private static DbUtils instance;

    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** The app's database, opened again when the app's data folder has changed (a new test). */
    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || !instance.db.isOpen()
                || !instance.db.getPath().equals(app.getDatabasePath("xUtils.db").getPath())) {
            instance = new DbUtils(app.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
        }
        return instance;
    }

    /** Inserts the bean; an int or long @Id of 0 gets the new row's id. */
    public synchronized void save(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            createTable(type);
            Field id = idField(type);
            // Unlike xUtils, whose save leaves the bean's id untouched and only saveBindingId
            // writes the new row id back, this stub's save writes it into an int or long @Id of 0.
            ContentValues values = toValues(entity, id != null && isAutoId(id, entity));
            long rowId = db.insertOrThrow(tableName(type), null, values);
            if (id != null && isAutoId(id, entity)) {
                setNumber(id, entity, rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Replaces the row of the bean's id, or inserts it when it has none yet. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        Field id = idField(entity.getClass());
        if (id == null || isAutoId(id, entity)) {
            save(entity);
            return;
        }
        try {
            createTable(entity.getClass());
            db.insertWithOnConflict(tableName(entity.getClass()), null, toValues(entity, false),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return findAll(Selector.from(type));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        try {
            Class<T> type = (Class<T>) selector.entityType;
            // A class with no table yet gets one created and an empty list back here, while
            // xUtils's findAll returns null when the table does not exist.
            createTable(type);
            WhereBuilder where = selector.where;
            Cursor cursor = db.query(tableName(type), null, where == null ? null : where.sql.toString(),
                    where == null ? null : where.args.toArray(new String[0]), null, null, selector.orderBy,
                    selector.limit > 0 ? String.valueOf(selector.limit) : null);
            List<T> list = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    list.add(fromCursor(type, cursor));
                }
            } finally {
                cursor.close();
            }
            return list;
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized long count(Selector selector) throws DbException {
        try {
            createTable(selector.entityType);
            WhereBuilder where = selector.where;
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM \"" + tableName(selector.entityType) + "\""
                    + (where == null ? "" : " WHERE " + where.sql), where == null ? null : where.args.toArray(new String[0]));
            try {
                return cursor.moveToFirst() ? cursor.getLong(0) : 0;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null && !table.name().isEmpty() ? table.name() : type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only int, long and String fields are stored; a boolean, double, float or Date
                // field is skipped without error here, unlike xUtils, which converts those types
                // to columns too.
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            // Only @Id marks the key here; with no @Id, xUtils still takes a field named id or _id
            // as the key, but this stub treats such a field as a plain column.
            if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
        }
        return null;
    }

    private static String columnName(Field f) {
        Column column = f.getAnnotation(Column.class);
        return column != null && !column.column().isEmpty() ? column.column() : f.getName();
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class) {
            return "INTEGER";
        }
        return t == String.class ? "TEXT" : null;
    }

    private static boolean isNumber(Class<?> t) {
        return t == int.class || t == long.class;
    }

    private static boolean isAutoId(Field id, Object entity) {
        try {
            return isNumber(id.getType()) && ((Number) id.get(entity)).longValue() == 0;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    private static void setNumber(Field f, Object entity, long value) throws IllegalAccessException {
        if (f.getType() == int.class) {
            f.setInt(entity, (int) value);
        } else {
            f.setLong(entity, value);
        }
    }

    private void createTable(Class<?> type) {
        if (created.contains(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
        boolean first = true;
        for (Field f : columns(type)) {
            sql.append(first ? "" : ", ").append('"').append(columnName(f)).append("\" ").append(sqlType(f.getType()));
            if (f.isAnnotationPresent(Id.class)) {
                sql.append(isNumber(f.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            first = false;
        }
        db.execSQL(sql.append(')').toString());
        created.add(type);
    }

    private static ContentValues toValues(Object entity, boolean skipId) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : columns(entity.getClass())) {
            if (skipId && f.isAnnotationPresent(Id.class)) {
                continue;
            }
            String name = columnName(f);
            Object v = f.get(entity);
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof Number) {
                values.put(name, ((Number) v).longValue());
            } else {
                values.put(name, (String) v);
            }
        }
        return values;
    }

    private static <T> T fromCursor(Class<T> type, Cursor cursor) throws Exception {
        java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T entity = constructor.newInstance();
        for (Field f : columns(type)) {
            int i = cursor.getColumnIndex(columnName(f));
            if (i < 0 || cursor.isNull(i)) {
                continue;
            }
            Class<?> t = f.getType();
            if (t == String.class) {
                f.set(entity, cursor.getString(i));
            } else if (t == int.class) {
                f.setInt(entity, cursor.getInt(i));
            } else {
                f.setLong(entity, cursor.getLong(i));
            }
        }
        return entity;
    }
}
