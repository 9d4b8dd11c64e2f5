/*
 * Persists customers in the Customers table and looks them up by local id, server id or title.
 * all() returns only non-deleted customers that also have at least one usable contract according
 * to Contract.byCustomerId, running one contract query per customer. contracts() instead lists
 * every non-deleted contract of this customer, closed or not.
 */
package ts.models

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.google.gson.annotations.SerializedName

@Table(name = "Customers")
class Customer : Model() {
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

    @JvmField
    @Column
    @SerializedName("km_default")
    var kmDefault: Float = 0f

    companion object {
        /**
         * For three non-deleted customers of which one has only closed contracts, the result holds
         * two.
         */
        fun all(): List<Customer> {
            val customers = Select()
                .from(Customer::class.java)
                .where("isDeleted=?", false)
                .execute<Customer>()

            // Only customers that have at least one usable contract
            val filteredCustomers: MutableList<Customer> = mutableListOf()
            customers?.forEach {
                if (Contract.byCustomerId(it.serverId).isNotEmpty())
                    filteredCustomers.add(it)
            }

            return filteredCustomers
        }

        /**
         * Matches the local id column, unlike byServerId.
         */
        fun byId(id: Long?): Customer? =
            Select()
                .from(Customer::class.java)
                .where("id=?", id)
                .executeSingle()

        fun byServerId(serverId: String?): Customer? =
            Select()
                .from(Customer::class.java)
                .where("serverId=?", serverId)
                .executeSingle()

        fun customerNameByServerId(serverId: String?): String? =
            byServerId(serverId)?.title

        /**
         * Substring match as in Contract.byTitle, with no isDeleted filter.
         */
        fun byName(title: String): List<Customer> = Select()
            .from(Customer::class.java)
            .where("title LIKE ?", "%$title%")
            .execute()
    }

    fun contracts(): List<Contract> =
        Contract.byCustomer(serverId)
}
