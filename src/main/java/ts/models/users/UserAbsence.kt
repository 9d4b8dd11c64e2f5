/*
 * Stores an absence entry as an ActiveAndroid row that Gson also maps to JSON. The JSON key "id"
 * carries the locally generated clientId, and "server_id" carries the server's own id. Rows can be
 * looked up by local row id, by clientId, or by date among rows not marked deleted. needUpload
 * flags rows waiting to be sent: toSync lists them and needToSync tells whether any exist.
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
import ts.toTSString
import ts.utils.DatabaseHelper

@Table(name = "UserAbsences")
class UserAbsence : Model() {

    @Column @SerializedName("id") var clientId: String? = DatabaseHelper.generateClientId()
    @Column @SerializedName("is_deleted") var isDeleted:Boolean = false
    @Column @SerializedName("server_id") var serverId: String? = null
    @Column @SerializedName("absence") var absence: String? = null
    @Column @SerializedName("date") var date: String? = null
    @Column @SerializedName("duration") var duration: Int = 0
    @Column @SerializedName("notes") var notes: String? = null
    @Column @SerializedName("creation_date") var creationDate: Date = Date()
    @Column @SerializedName("is_editable") var isEditable: Boolean = false

    /**
     * Left out of JSON output when the Gson instance honours Expose annotations.
     */
    @Column @Expose(serialize = false) var needUpload: Boolean = false

    companion object {
        /**
         * Matches the local database row id, not the serialized clientId.
         */
        fun byId(id: Long)
                = Select().from(UserAbsence::class.java).where("id=?", id.toString()).executeSingle<UserAbsence>()

        fun byDate(date: LocalDate?): List<UserAbsence>
                = Select().from(UserAbsence::class.java).where("date=?", date?.toTSString()).and("isDeleted=?", false).execute<UserAbsence>()

        fun byClientId(clientId: String?)
                = Select().from(UserAbsence::class.java).where("clientId=?", clientId).executeSingle<UserAbsence>()

        fun toSync(): List<UserAbsence>
                = Select().from(UserAbsence::class.java).where("needUpload=1").execute<UserAbsence>()

        fun needToSync()= toSync().isNotEmpty()
    }
}
