/*
 * Persists payment methods under the server string held in myId and lists the ones not marked
 * deleted.
 */
package ts.models

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.google.gson.annotations.SerializedName

@Table(name = "PaymentMethods")
class PaymentMethod : Model() {
    @JvmField
    @Column
    @SerializedName("id")
    var myId: String? = null

    @JvmField
    @Column
    @SerializedName("title")
    var title: String? = null

    @JvmField
    @Column
    @SerializedName("is_deleted")
    var isDeleted: Boolean? = null

    companion object {
        /**
         * Returns null when no row has this myId.
         */
        fun byId(myId: String?): PaymentMethod? =
            Select()
                .from(PaymentMethod::class.java)
                .where("myId=?", myId)
                .executeSingle()

        /**
         * Booleans are stored as 0 or 1, so this matches false; rows whose isDeleted is NULL also
         * drop out, because NULL=0 is never true in SQL.
         */
        fun notDeleted(): List<PaymentMethod> = Select()
            .from(PaymentMethod::class.java)
            .where("isDeleted=0")
            .execute()
    }
}
