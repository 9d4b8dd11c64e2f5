// Stand-in for ActiveAndroid's com.activeandroid.Model: rows keyed by an "Id" INTEGER PRIMARY KEY column.
package com.activeandroid;

import android.database.sqlite.SQLiteStatement;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.List;

public abstract class Model {
    // Transient so Gson neither reads nor writes it; Gson-made instances keep null and save as new rows.
    transient Long id;

    public Long getId() {
        return id;
    }

    /** Inserts the row, or replaces the row with this id once it has one. */
    public Long save() {
        List<Field> fields = ActiveAndroid.columns(getClass());
        StringBuilder names = new StringBuilder("Id");
        StringBuilder marks = new StringBuilder("?");
        Object[] args = new Object[fields.size() + 1];
        args[0] = id;
        try {
            for (int i = 0; i < fields.size(); i++) {
                names.append(",\"").append(fields.get(i).getName()).append('"');
                marks.append(",?");
                args[i + 1] = fields.get(i).get(this);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // With an id set, this re-inserts a row that was deleted, whereas ActiveAndroid runs an
        // update, which leaves it deleted.
        SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement("INSERT OR REPLACE INTO \""
                + ActiveAndroid.table(getClass()) + "\" (" + names + ") VALUES (" + marks + ")");
        try {
            ActiveAndroid.bind(statement, args);
            id = statement.executeInsert();
        } finally {
            statement.close();
        }
        return id;
    }

    public void delete() {
        ActiveAndroid.getDatabase().delete(ActiveAndroid.table(getClass()), "Id=?", new String[]{String.valueOf(id)});
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where("Id=?", id).executeSingle();
    }
}
