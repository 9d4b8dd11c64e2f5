/*
 * Recomputes one date's worked time and expense total from that date's non-deleted records and
 * saves them on the matching Day. If no Day exists for the date, nothing is written.
 */
package ts.utils

import java.time.LocalDate

import ts.models.Day
import ts.models.users.UserAbsence
import ts.models.users.UserExpense
import ts.models.users.UserTask

object DayUtils {
    fun updateDayData(date: LocalDate) {
        // Deleted tasks and absences add 0, so they stay out of the worked time.
        val timeWorked = UserTask.byDate(date).sumOf { if (it.isDeleted) 0 else it.duration }
            .plus(UserAbsence.byDate(date).sumOf { if (it.isDeleted) 0 else it.duration })
        val totalExpenses =
            UserExpense.byDate(date).fold(0f) { acc, expense -> if (expense.isDeleted) acc else acc + expense.amount }


        Day.byDate(date)?.run {
            totalUserExpenses = totalExpenses
            workedTime = timeWorked
            save()
        }
    }
}
