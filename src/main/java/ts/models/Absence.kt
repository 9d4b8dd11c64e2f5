/*
 * Stores absence entries as ActiveAndroid rows in the Absences table, filled from JSON through the
 * Gson names, and looks them up by the server's id string.
 */
package ts.models

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.google.gson.annotations.SerializedName

@Table(name = "Absences")
class Absence : Model() {
    @JvmField
    @Column
    @SerializedName("id")
    var serverId: String? = null

    @JvmField
    @Column
    @SerializedName("is_deleted")
    var isDeleted: Boolean = false

    @JvmField
    @Column
    @SerializedName("title")
    var title: String? = null

    companion object {
        fun all(): List<Absence> =
            Select()
                .all()
                .from(Absence::class.java)
                .execute<Absence>()

        /**
         * Matches serverId, not the local row id; executeSingle yields null when no row matches,
         * so nameByServerId then returns null too.
         */
        fun byServerId(serverId: String?): Absence? =
            Select()
                .from(Absence::class.java)
                .where("serverId=?", serverId)
                .executeSingle()

        fun nameByServerId(serverId: String?): String? =
            byServerId(serverId)?.title
    }
}
