/*
 * Persists expense types in the Expenses table and finds one by server id. titleByServerId yields
 * null both when no row matches and when the matching row has no title.
 */
package ts.models

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.google.gson.annotations.SerializedName

@Table(name = "Expenses")
class Expense : Model() {
    @JvmField
    @Column
    @SerializedName("id")
    var serverId: String? = null

    @JvmField
    @Column
    @SerializedName("title")
    var title: String? = null

    @JvmField
    @Column
    @SerializedName("is_distance")
    var isDistance: Boolean = false

    @JvmField
    @Column
    @SerializedName("need_vehicle")
    var needVehicle: Boolean = false

    @JvmField
    @Column
    @SerializedName("is_deleted")
    var isDeleted: Boolean = false

    companion object {
        /**
         * Returns deleted rows as well, since no isDeleted filter applies.
         */
        fun all(): List<Expense> =
            Select()
                .all()
                .from(Expense::class.java)
                .execute<Expense>()

        /**
         * executeSingle returns null when no row has this serverId.
         */
        fun byServerId(serverId: String?): Expense? =
            Select()
                .from(Expense::class.java)
                .where("serverId=?", serverId)
                .executeSingle()

        fun titleByServerId(serverId: String?): String? =
            byServerId(serverId)?.title
    }
}
