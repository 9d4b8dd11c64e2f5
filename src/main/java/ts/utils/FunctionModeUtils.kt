/*
 * Parses a comma-separated mode string into enabled features and derives per-day time, labels,
 * icons and ring colours from them. getEnabledFunctions builds an EnabledFunctions, and its
 * getType collapses the three flags into a FunctionModes.Type. getTimeForMode, getWorkedHours,
 * getTodayDrawable and getHeaderRingColor branch on that type and read absences, tasks, expenses
 * or the Day record for a date. The modes are re-parsed on each call, so no state is kept between
 * calls.
 */
package ts.utils

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.squareup.timessquare.FunctionModes

import java.time.LocalDate

import java.util.Locale

import ts.BuildConfig
import ts.R
import ts.models.Day
import ts.models.Environment
import ts.models.users.UserAbsence
import ts.models.users.UserExpense
import ts.models.users.UserTask
import ts.toTSDate

object FunctionModeUtils {
    /**
     * Tokens are matched exactly and case-sensitively, so a token with a space after a comma is
     * unknown and falls back to full mode.
     */
    private const val MODE_FULL_MODE = "fm"
    private const val MODE_USER_TASK = "ut"
    private const val MODE_USER_ABSENCES = "ua"
    private const val MODE_USER_EXPENSES = "ue"

    fun getEnabledFunctions(): EnabledFunctions {
        // When BuildConfig.DEBUG_MODE is set, the configured modes are ignored and full mode is
        // always used.
        val modes = if (BuildConfig.DEBUG_MODE) MODE_FULL_MODE else Environment.functionModes

        if (modes == null || modes.isEmpty()) {
            return EnabledFunctions(true, true, true)
        }

        val enabledFunctions = EnabledFunctions()
        // Example: "ut,ue" sets isUserTask and isUserExpenses, giving type UT_UE. "ut,fm" returns
        // full mode once fm is reached, and a trailing comma gives an empty token that also means
        // full mode.
        for (function in modes.split(",")) {
            when (function) {
                MODE_FULL_MODE -> return EnabledFunctions(true, true, true)
                MODE_USER_EXPENSES -> enabledFunctions.isUserExpenses = true
                MODE_USER_ABSENCES -> enabledFunctions.isUserAbsences = true
                MODE_USER_TASK -> enabledFunctions.isUserTask = true
                // Any unknown mode falls back to full mode
                else -> return EnabledFunctions(true, true, true)
            }
        }
        return enabledFunctions
    }

    fun getTimeForMode(localDate: LocalDate?): Int {

        var duration = 0
        val enabledFunctions = getEnabledFunctions()

           // Types with UA but not UT sum absence minutes, types with UT (including UT_UA) sum
           // task minutes, and FM and UE read the Day's workedTime.
           if(enabledFunctions.getType() == FunctionModes.Type.UA_UE || enabledFunctions.getType() == FunctionModes.Type.UA) {
               for (absence in UserAbsence.byDate(localDate)) {
                   duration += absence.duration
               }
           }
           else if(enabledFunctions.getType() == FunctionModes.Type.UT_UA || enabledFunctions.getType() == FunctionModes.Type.UT || enabledFunctions.getType() == FunctionModes.Type.UT_UE) {
               for (task in UserTask.byDate(localDate)) {
                   duration += task.duration
               }
            }
            else if (localDate != null) {
               // Only this branch guards a null date; a null date or a missing Day gives 0.
               val day = Day.byDate(localDate)
                duration = day?.workedTime ?: 0
           }

        return duration
    }

    fun getWorkedHours(localDate: LocalDate?): String {
        val minutes = getTimeForMode(localDate)
        // Minutes are shown as H:MM, with hours not capped at 24; for example 135 gives 2:15 and 0
        // gives 0:00.
        return String.format(Locale.getDefault(), "%1\$d:%2\$02d", if (minutes != 0) minutes / 60 else 0, if (minutes != 0) minutes % 60 else 0)
    }

    fun getTodayDrawable(context: Context): Drawable? {
        // The grey icon is the default and stays when today has no Day record.
        var todayDrawable = ContextCompat.getDrawable(context, R.drawable.today_grey)

        val enabledType = getEnabledFunctions().getType()

        val localDate = LocalDate.now()
        val day = Day.byDate(localDate)

        if (day != null) {
            // Time is computed before branching but only used by the final three comparison
            // branches.
            val time = getTimeForMode(if (day.date == null) null else day.date!!.toTSDate())

            // UE shows the expense icon only if today has expenses, and UA or UA_UE shows the
            // absence icon only if there are absences; otherwise grey stays. Every other type
            // compares worked time with workingTime.
            if (enabledType == FunctionModes.Type.UE) {
                if (UserExpense.byDate(localDate).isNotEmpty()) {
                    todayDrawable = ContextCompat.getDrawable(context, R.drawable.today_expense)
                }
            }
            else if (enabledType == FunctionModes.Type.UA || enabledType == FunctionModes.Type.UA_UE) {
                if (UserAbsence.byDate(localDate).isNotEmpty()) {
                    todayDrawable = ContextCompat.getDrawable(context, R.drawable.today_absence)
                }
            }
            else  if (time == day.workingTime) {
                todayDrawable = ContextCompat.getDrawable(context, R.drawable.today_right)
            } else if (time > day.workingTime) {
                todayDrawable = ContextCompat.getDrawable(context, R.drawable.today_more)
            } else {
                todayDrawable = ContextCompat.getDrawable(context, R.drawable.today_drawable)
            }
        }
        return todayDrawable
    }

    fun getHeaderRingColor(enabledType: FunctionModes.Type, context: Context, day: Day?): Int {
        // Overwritten on every path; -1 is never returned.
        var color = -1


        if (enabledType == FunctionModes.Type.UA_UE || enabledType == FunctionModes.Type.UA) {

            color = if (UserAbsence.byDate(if (day?.date==null) null else day.date!!.toTSDate()).isNotEmpty())
                ContextCompat.getColor(context, R.color.absenceDark)
            else
                ContextCompat.getColor(context, R.color.inactive_ring)
        } else if (enabledType == FunctionModes.Type.UE) {
            // A null day or null total counts as zero, which gives the inactive colour.
            color = if ((day?.totalUserExpenses?: 0.0f) > 0)
                ContextCompat.getColor(context, R.color.green_dark)
            else
                ContextCompat.getColor(context, R.color.inactive_ring)
        }
        else {

            val time: Int = getTimeForMode(if (day?.date == null) null else day.date!!.toTSDate())

            // Order matters: zero time is inactive even when workingTime is 0. With workingTime
            // 480, 480 gives light green, 500 dark green and 300 orange. A null day makes any
            // positive time dark green.
            color = when {
                time == 0 -> ContextCompat.getColor(context, R.color.inactive_ring)
                day != null && time == day.workingTime -> ContextCompat.getColor(context, R.color.green_light)
                time > (day?.workingTime?: 0) -> ContextCompat.getColor(context, R.color.green_dark)
                else -> ContextCompat.getColor(context, R.color.orange)
            }
        }
        return color
    }

    class EnabledFunctions(var isUserTask: Boolean = false, var isUserAbsences: Boolean = false, var isUserExpenses: Boolean = false) {
        /**
         * Only these six combinations give a narrower type; all three flags set, or none set, both
         * give FM.
         */
        fun getType(): FunctionModes.Type {
            when {
                isUserTask && isUserExpenses && !isUserAbsences -> return FunctionModes.Type.UT_UE
                isUserTask && isUserAbsences && !isUserExpenses -> return FunctionModes.Type.UT_UA
                !isUserTask && isUserAbsences && isUserExpenses -> return FunctionModes.Type.UA_UE
                !isUserTask && !isUserAbsences && isUserExpenses -> return FunctionModes.Type.UE
                isUserTask && !isUserAbsences && !isUserExpenses -> return FunctionModes.Type.UT
                !isUserTask && isUserAbsences && !isUserExpenses -> return FunctionModes.Type.UA
                else -> return FunctionModes.Type.FM
            }
        }
    }
}
