/*
 * Keeps note texts together with the time each was last used, so all, byTextLike and useless can
 * rank them by that time. lastUseTime starts as the moment the instance is created.
 */
package ts.models

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import java.util.Date

@Table(name = "Notes")
class Note : Model() {
    @Column
    var text: String? = null

    @Column
    var lastUseTime: Date = Date()

    companion object {
        // A null limit returns every note, most recently used first; a limit of 3 returns the
        // three most recently used.
        fun all(limit: Int? = null) = if (limit != null)
            Select().from(Note::class.java).orderBy("lastUseTime DESC").limit(limit).execute<Note>()
        else Select().from(Note::class.java).orderBy("lastUseTime DESC").execute<Note>()

        // The pattern is passed as given, so callers must add % themselves; without it, LIKE
        // matches the whole text, ignoring ASCII case.
        fun byTextLike(text: String?, limit: Int) = Select()
            .from(Note::class.java)
            .where("text LIKE ?", text)
            .orderBy("lastUseTime DESC")
            .limit(limit)
            .execute<Note>()

        fun byText(text: String?) = Select()
            .from(Note::class.java)
            .where("text LIKE ?", text)
            .executeSingle<Note>()

        // Least recently used notes first
        fun useless(limit: Int) = Select()
            .from(Note::class.java)
            .orderBy("lastUseTime ASC")
            .limit(limit)
            .execute<Note>()
    }
}
