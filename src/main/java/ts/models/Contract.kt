/*
 * Persists contracts in the Contracts table and offers queries that pick contracts by customer,
 * title or server id. Most lookups that feed lists apply the same usable filter: not deleted, not
 * closed and owned (ownership true). byTitle and byCustomer apply fewer conditions. canEdit
 * applies the closed and ownership part of that rule to a single instance.
 */
package ts.models

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.google.gson.annotations.SerializedName
import java.util.Date

@Table(name = "Contracts")
class Contract : Model() {
    @JvmField
    @Column
    @SerializedName("id")
    var serverId: String? = null

    @JvmField
    @Column
    @SerializedName("business_area")
    var businessArea: String? = null

    @JvmField
    @Column
    @SerializedName("customer")
    var customer: String? = null

    @JvmField
    @Column
    @SerializedName("title")
    var title: String? = null

    @JvmField
    @Column
    @SerializedName("task_type")
    var taskType: String? = null

    @JvmField
    @Column
    @SerializedName("valid_from")
    var validFrom: Date? = null

    @JvmField
    @Column
    @SerializedName("valid_to")
    var validTo: Date? = null

    @JvmField
    @Column
    @SerializedName("is_closed")
    var isClosed: Boolean = false

    /**
     * Defaults to true, unlike the other flags, so a new instance counts as owned until set
     * otherwise.
     */
    @JvmField
    @Column
    @SerializedName("ownership")
    var ownership: Boolean = true

    @JvmField
    @Column
    @SerializedName("is_deleted")
    var isDeleted: Boolean = false

    companion object {
        /**
         * COLLATE NOCASE sorts titles ignoring ASCII case, so "alpha" comes before "Beta" rather
         * than after it.
         */
        fun allValid(): List<Contract> = Select()
            .from(Contract::class.java)
            .where(
                "isDeleted=? AND isClosed=? AND ownership=?",
                false,
                false,
                true
            )
            .orderBy("title COLLATE NOCASE ASC")
            .execute()

        /**
         * Wraps the text in % so any title containing it matches, e.g. "ode" finds "Code review";
         * no deleted, closed or ownership filter applies here.
         */
        fun byTitle(title: String): List<Contract> = Select()
            .all()
            .from(Contract::class.java)
            .where("title LIKE ?", "%$title%")
            .orderBy("title COLLATE NOCASE ASC")
            .execute()

        /**
         * Combines the usable-contract filter for one customer with the title substring match;
         * both must hold for a row to be returned.
         */
        fun byTitleFromCustomer(clientId: String?, title: String): List<Contract> = Select()
            .all()
            .from(Contract::class.java)
            .where(
                "customer=? AND isDeleted=? AND isClosed=? AND ownership=?",
                clientId,
                false,
                false,
                true
            )
            .and("title LIKE ?", "%$title%")
            .orderBy("title COLLATE NOCASE ASC")
            .execute()

        /**
         * Unlike byCustomerId, keeps closed and not-owned contracts, dropping only deleted ones.
         */
        fun byCustomer(customer: String?): List<Contract> = Select()
            .from(Contract::class.java)
            .where("customer=? AND isDeleted=?", customer, false)
            .execute()

        fun byCustomerId(id: String?): List<Contract> = Select()
            .from(Contract::class.java)
            .where(
                "customer=? AND isDeleted=? AND isClosed=? AND ownership=?",
                id,
                false,
                false,
                true
            )
            .execute()

        fun byServerId(serverId: String?): Contract? =
            Select()
                .from(Contract::class.java)
                .where("serverId=?", serverId)
                .executeSingle()

        fun nameByServerId(serverId: String?): String? =
            byServerId(serverId)?.title

        /**
         * Matches the id column rather than serverId, so the argument is compared to the local id,
         * not the server's id string.
         */
        fun nameByClientId(id: String?): String? =
            Select()
                .from(Contract::class.java)
                .where("id=?", id)
                .executeSingle<Contract>()?.title

        fun customerByServerId(serverId: String?): String? =
            byServerId(serverId)?.customer
    }

    /**
     * isDeleted plays no part in this check.
     */
    fun canEdit(): Boolean {
        return !isClosed && ownership
    }
}
