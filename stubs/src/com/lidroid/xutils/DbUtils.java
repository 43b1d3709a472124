// Stand-in for xUtils 2 (com.lidroid.xutils) DbUtils: stores entity objects in android SQLite, one
// table per entity class (table = simple class name, column = field, field "id" = autoincrement key).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
    private static final String DB_NAME = "xUtils.db";
    private static final String ID = "id";

    private final SQLiteDatabase database;
    private final Set<Class<?>> tablesMade = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context) {
        return new DbUtils(context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
    }

    /** Inserts the entity; an autoincrement id that is 0 is filled in with the new row id. */
    public void save(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            makeTable(type);
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field f : columns(type)) {
                Object v = f.get(entity);
                if (isAutoId(f)) {
                    idField = f;
                    if (((Number) v).longValue() == 0) {
                        continue;
                    }
                }
                putValue(values, f.getName(), v);
            }
            // xUtils names the table after the full class name, dots turned into underscores,
            // unless an annotation gives one; this stub uses the simple name and reads no
            // annotations.
            long rowId = database.insertOrThrow(type.getSimpleName(), null, values);
            // xUtils save leaves the id field as it is and saveBindingId writes it back; here save
            // itself fills a zero id with the new row id.
            if (idField != null && ((Number) idField.get(entity)).longValue() == 0) {
                if (idField.getType() == int.class) {
                    idField.setInt(entity, (int) rowId);
                } else {
                    idField.setLong(entity, rowId);
                }
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, null, null);
    }

    /** The first row that matches the selector, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<?> rows = query(selector.getEntityType(), selector.getWhereClause(), selector.getWhereArgs(), "1");
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    private <T> List<T> query(Class<T> type, String where, String[] args, String limit) throws DbException {
        Cursor cursor = null;
        try {
            makeTable(type);
            List<Field> fields = columns(type);
            cursor = database.query(type.getSimpleName(), null, where, args, null, null, null, limit);
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            List<T> result = new ArrayList<T>();
            while (cursor.moveToNext()) {
                T entity = ctor.newInstance();
                for (Field f : fields) {
                    readValue(cursor, cursor.getColumnIndexOrThrow(f.getName()), f, entity);
                }
                result.add(entity);
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void makeTable(Class<?> type) {
        if (tablesMade.contains(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(type.getSimpleName()).append("\" (");
        boolean first = true;
        for (Field f : columns(type)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            if (isAutoId(f)) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
        }
        sql.append(')');
        database.execSQL(sql.toString());
        tablesMade.add(type);
    }

    /** Every declared field that is neither static nor transient (nor compiler-made). */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                continue;
            }
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }

    private static boolean isAutoId(Field f) {
        // Only a primitive int or long field named exactly "id" becomes the key here; xUtils also
        // takes "_id", an annotated id field, and Integer or Long.
        return ID.equals(f.getName()) && (f.getType() == int.class || f.getType() == long.class);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        // Types that xUtils converts, such as Date, byte[] and char, are rejected here; save and
        // query wrap this in DbException.
        throw new IllegalArgumentException("unsupported column type " + t.getName());
    }

    private static void putValue(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof Boolean) {
            values.put(key, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Double || v instanceof Float) {
            values.put(key, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            values.put(key, ((Number) v).longValue());
        } else {
            values.put(key, v.toString());
        }
    }

    private static void readValue(Cursor c, int i, Field f, Object entity) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(entity, null);
            }
        } else if (t == String.class) {
            f.set(entity, c.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(entity, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(entity, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(entity, (byte) c.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(entity, c.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(entity, c.getFloat(i));
        } else {
            f.set(entity, c.getDouble(i));
        }
    }
}
