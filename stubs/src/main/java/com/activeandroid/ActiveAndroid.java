// Stand-in for ActiveAndroid's com.activeandroid.ActiveAndroid: one SQLite database, one table per @Table model.
// Meta-data read: AA_DB_NAME (default "Application.db") and AA_MODELS (comma-separated class names whose
// tables are created at startup); any other model's table is created on first use. No migrations.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.os.Bundle;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        Bundle meta = null;
        try {
            meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String name = meta == null ? null : meta.getString("AA_DB_NAME");
        database = context.openOrCreateDatabase(name == null ? "Application.db" : name, Context.MODE_PRIVATE, null);
        // Calling initialize again reopens the database and forgets which tables were created, so
        // each table is created again on first use; ActiveAndroid itself ignores a repeated
        // initialize once it is initialized.
        created.clear();
        String models = meta == null ? null : meta.getString("AA_MODELS");
        if (models == null) return;
        for (String model : models.split(",")) {
            try {
                table(Class.forName(model.trim(), false, context.getClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static void beginTransaction() {
        database.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public static void endTransaction() {
        database.endTransaction();
    }

    /** Internal (used by the query builders): the model's table name, creating the table if needed. */
    public static synchronized String table(Class<?> type) {
        String name = type.getAnnotation(Table.class).name();
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name
                    + "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                Class<?> t = field.getType();
                sql.append(", \"").append(field.getName()).append("\" ").append(t == String.class ? "TEXT"
                        : t == float.class || t == Float.class || t == double.class || t == Double.class ? "REAL"
                        : "INTEGER");
            }
            database.execSQL(sql.append(')').toString());
        }
        return name;
    }

    /** Internal (used by From): runs "SELECT * FROM table" + clauses with the ? placeholders bound to args. */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> query(Class<? extends Model> type, String clauses, Object[] args) {
        String table = table(type);
        List<Field> fields = columns(type);
        List<T> rows = new ArrayList<>();
        Cursor cursor = database.rawQueryWithFactory((db, driver, editTable, query) -> {
            bind(query, args);
            return new SQLiteCursor(driver, editTable, query);
        }, "SELECT * FROM \"" + table + "\"" + clauses, null, table);
        try {
            while (cursor.moveToNext()) {
                // Each query builds new instances, so two loads of the same row give separate
                // objects, whereas ActiveAndroid keeps an entity cache by type and id and hands
                // back the cached instance.
                Model row = type.getDeclaredConstructor().newInstance();
                row.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field field : fields) {
                    int i = cursor.getColumnIndexOrThrow(field.getName());
                    Class<?> t = field.getType();
                    if (cursor.isNull(i)) {
                        if (!t.isPrimitive()) field.set(row, null);
                    } else if (t == boolean.class || t == Boolean.class) {
                        field.set(row, cursor.getLong(i) != 0);
                    } else if (t == int.class || t == Integer.class) {
                        field.set(row, cursor.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        field.set(row, cursor.getLong(i));
                    } else if (t == float.class || t == Float.class) {
                        field.set(row, cursor.getFloat(i));
                    } else if (t == double.class || t == Double.class) {
                        field.set(row, cursor.getDouble(i));
                    } else if (t == Date.class) {
                        field.set(row, new Date(cursor.getLong(i)));
                    } else {
                        field.set(row, cursor.getString(i));
                    }
                }
                rows.add((T) row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** Every @Column field of the class and its superclasses, made accessible. */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** Binds args to ?1..?n: null as SQL NULL (so "col=?" matches no row), Boolean as 1/0, Date as millis. */
    static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) program.bindNull(i + 1);
            else if (arg instanceof Boolean) program.bindLong(i + 1, (Boolean) arg ? 1 : 0);
            else if (arg instanceof Date) program.bindLong(i + 1, ((Date) arg).getTime());
            else if (arg instanceof Float || arg instanceof Double) program.bindDouble(i + 1, ((Number) arg).doubleValue());
            else if (arg instanceof Number) program.bindLong(i + 1, ((Number) arg).longValue());
            else program.bindString(i + 1, arg.toString());
        }
    }
}
