/*
 * Parsed calendar reply: besides the BaseResponse status, an optional info object holds days and
 * the user's tasks, absences and expenses, each array null until filled.
 */
package ts.api

import java.io.Serializable
import ts.models.Day
import ts.models.users.UserAbsence
import ts.models.users.UserExpense
import ts.models.users.UserTask

class CalendarDataResponse : BaseResponse() {
    @JvmField
    var info: CalendarDataResponseModel? = null

    inner class CalendarDataResponseModel : Serializable {
        @JvmField
        var days: Array<Day>? = null
        @JvmField
        var userTasks: Array<UserTask>? = null
        @JvmField
        var userAbsences: Array<UserAbsence>? = null
        @JvmField
        var userExpenses: Array<UserExpense>? = null
    }
}
