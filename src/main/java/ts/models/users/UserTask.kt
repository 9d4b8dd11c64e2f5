/*
 * Stores a task entry as an ActiveAndroid row that Gson also maps to JSON, with a generated
 * clientId under the key "id" and a separate server_id. It offers the same lookups and needUpload
 * sync queries as the expense model. It also has the same contract-based customer fallback and
 * canEdit check.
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

@Table(name = "UserTasks")
class UserTask : Model() {

    /**
     * Assigned at construction, so every new task has an id before it is first saved or sent.
     */
    @Column @SerializedName("id") var clientId: String? = DatabaseHelper.generateClientId()
    @Column @SerializedName("is_deleted") var isDeleted: Boolean = false
    @Column @SerializedName("server_id") var serverId: String? = null
    @Column @SerializedName("task") var task: String? = null
    @Column @SerializedName("date") var date: String? = null
    @Column @SerializedName("duration") var duration: Int = 0
    @Column @SerializedName("notes") var notes: String? = null
    @Column @SerializedName("contract") var contract: String? = null
    // Falls back to the contract's customer when none is stored
    @Column @SerializedName("customer")var customer: String? = null
        get() = if (field.isNullOrEmpty()) Contract.customerByServerId(contract) else field
    @Column @SerializedName("creation_date") var creationDate: Date = Date()
    @Column @SerializedName("is_planned") var isPlanned: Boolean = false
    @Column @SerializedName("is_editable") var isEditable: Boolean = false

    @Column @Expose(serialize = false) var needUpload: Boolean = false

    /**
     * Depends only on the linked contract, not on isEditable.
     */
    fun canEdit()= Contract.byServerId(contract)?.canEdit() == true

    companion object {
        fun byId(id: Long)
                = Select().from(UserTask::class.java).where("id=?", id.toString()).executeSingle<UserTask>()

        fun byClientId(clientId: String?)
                = Select().from(UserTask::class.java).where("clientId=?", clientId).executeSingle<UserTask>()

        /**
         * Rows with isDeleted set to true are excluded, and the date must match the toTSString
         * format exactly.
         */
        fun byDate(date: LocalDate?): List<UserTask>
                = Select().from(UserTask::class.java).where("date=?", date?.toTSString()).and("isDeleted=?", false).execute<UserTask>()

        /**
         * Has no isDeleted filter, so rows marked deleted but still pending upload are listed too.
         */
        fun toSync(): List<UserTask>
                = Select().from(UserTask::class.java).where("needUpload=1").execute<UserTask>()

        fun needToSync() = toSync().isNotEmpty()
    }
}
