/*
 * Parsed reply to saving user data: info wraps an errors object that groups error entries by
 * record type.
 */
package ts.api

import java.io.Serializable

/**
 * <h1>Sending Data Request</h1>
 * <br></br>Questa classe serve per parsare la risposta dal server per i Sending Data Request
 */
class SaveUserDataResponse : BaseResponse() {
    var info: SaveUserDataResponseModel? = null
    inner class SaveUserDataResponseModel : Serializable {
        var errors: SaveUserDataResponseModelErrors? = null
        /**
         * These shortcuts read through errors, so they return null both when errors is missing and
         * when that type's array is absent.
         */
        val userTasks : Array<SaveUserDataResponseErrorModel>?
            get() = errors?.userTasks
        val userExpenses : Array<SaveUserDataResponseErrorModel>?
            get() = errors?.userExpenses
        val userAbsences : Array<SaveUserDataResponseErrorModel>?
            get() = errors?.userAbsences

        inner class SaveUserDataResponseModelErrors : Serializable {
            var userAbsences : Array<SaveUserDataResponseErrorModel>? = null
            var userExpenses : Array<SaveUserDataResponseErrorModel>? = null
            var userTasks : Array<SaveUserDataResponseErrorModel>? = null
        }
    }
}
