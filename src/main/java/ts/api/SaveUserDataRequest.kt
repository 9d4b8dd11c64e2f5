/*
 * POSTs the user tasks, absences and expenses returned by each type's toSync to Urls.saveUserData
 * as a single JSON object.
 */
package ts.api

import java.io.Serializable
import ts.gson
import ts.models.users.UserAbsence
import ts.models.users.UserExpense
import ts.models.users.UserTask

class SaveUserDataRequest : BaseRequest() {
    private inner class SaveUserDataRequestModel : Serializable {
        @JvmField
        var userTasks: Array<UserTask> = UserTask.toSync().toTypedArray()

        @JvmField
        var userAbsences: Array<UserAbsence> = UserAbsence.toSync().toTypedArray()

        @JvmField
        var userExpenses: Array<UserExpense> = UserExpense.toSync().toTypedArray()

    }

    override val url: String = Urls.saveUserData!!

    override val responseType: Class<SaveUserDataResponse>
        get() = SaveUserDataResponse::class.java

    /**
     * A fresh model is built on every read, so each read calls toSync on all three types again and
     * snapshots whatever they return at that moment.
     */
    override val body: String?
        get() = gson.toJson(SaveUserDataRequestModel())

    override val method: String
        get() = "POST"
}
