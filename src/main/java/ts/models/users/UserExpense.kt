/*
 * Stores an expense entry as an ActiveAndroid row that Gson also maps to JSON. Like the other user
 * records, it is keyed by a generated clientId plus a server_id. Its queries and the needUpload
 * sync flag work as for absences. In addition, customer falls back to the linked contract, and
 * canEdit asks that contract whether editing is allowed.
 */
package ts.models.users

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.time.LocalDate
import java.util.Date
import ts.models.Contract
import ts.toTSString
import ts.utils.DatabaseHelper

@Table(name = "UserExpense")
class UserExpense : Model() {

    @Column @SerializedName("id") var clientId: String? = DatabaseHelper.generateClientId()
    @Column @SerializedName("is_deleted") var isDeleted: Boolean = false
    @Column @SerializedName("server_id") var serverId: String? = null
    @Column @SerializedName("expense") var expense: String? = null
    @Column @SerializedName("date") var date: String? = null
    @Column @SerializedName("payment_method") var paymentMethod: String? = null
    @Column @SerializedName("bill_to_customer") var billToCustomer: Boolean = false
    @Column @SerializedName("amount") var amount: Float = 0f
    @Column @SerializedName("currency") var currency: String? = null
    @Column @SerializedName("notes") var notes: String? = null
    @Column @SerializedName("distance") var distance: Float = 0f
    @Column @SerializedName("vehicle") var vehicle: String? = null
    @Column @SerializedName("local_image_path") var localImagePath: String? = null
    @SerializedName("url_image_path") var remoteImageUrl: String? = null
    @Column @SerializedName("contract") var contract: String? = null
    // Falls back to the contract's customer when none is stored
    @Column @SerializedName("customer")var customer: String? = null
        get() = if (field.isNullOrEmpty()) Contract.customerByServerId(contract) else field
    @Column @SerializedName("creation_date") var creationDate: Date = Date()
    /**
     * Defaults to true, unlike the task and absence models.
     */
    @Column @SerializedName("is_editable") var isEditable: Boolean = true

    @Column @Expose(serialize = false) var needUpload: Boolean = false

    /**
     * False whenever Contract.byServerId finds nothing or that contract's canEdit is false. The
     * stored isEditable flag is not consulted.
     */
    fun canEdit()= Contract.byServerId(contract)?.canEdit() == true

    companion object {
        fun byId(selectedId: Long)
                = Select().from(UserExpense::class.java).where("id=?", selectedId.toString()).executeSingle<UserExpense>()

        /**
         * Compares the stored date string with the output of toTSString, so dates must be saved in
         * that same format.
         */
        fun byDate(date: LocalDate?): List<UserExpense>
                = Select().from(UserExpense::class.java).where("date=?", date?.toTSString()).and("isDeleted=?", false).execute<UserExpense>()

        fun byClientId(clientId: String?)
                = Select().from(UserExpense::class.java).where("clientId=?", clientId).executeSingle<UserExpense>()

        fun toSync(): List<UserExpense>
                = Select().from(UserExpense::class.java).where("needUpload=1").execute<UserExpense>()

        /**
         * Loads every pending row just to test whether the list is empty.
         */
        fun needToSync() = toSync().isNotEmpty()
    }
}
