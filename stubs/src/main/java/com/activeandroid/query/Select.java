// Stand-in for ActiveAndroid's com.activeandroid.query.Select.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
    public Select all() {
        return this;
    }

    public From from(Class<? extends Model> type) {
        return new From(type);
    }
}
