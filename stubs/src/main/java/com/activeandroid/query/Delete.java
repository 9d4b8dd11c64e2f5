// Stand-in for ActiveAndroid's com.activeandroid.query.Delete. from() returns this Delete, whose execute()
// is not generic (void), so Kotlin's `Delete().from(X::class.java).execute()` needs no type argument.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public class Delete {
    private Class<? extends Model> type;

    public Delete from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    /** Deletes every row of the table. */
    public void execute() {
        ActiveAndroid.getDatabase().delete(ActiveAndroid.table(type), null, null);
    }
}
