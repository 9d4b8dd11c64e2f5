/*
 * Tracks whether local user tasks, absences and expenses still need syncing. It keeps per-type
 * server error lists in Preferences, with each list keyed by the record's class. It also creates
 * client-side record ids. setErrorRecords writes all three lists, and getErrorRecords and
 * hasErrors read them back.
 */
package ts.utils

import java.util.Random

import ts.api.SaveUserDataResponseErrorModel
import ts.models.users.UserAbsence
import ts.models.users.UserExpense
import ts.models.users.UserTask
import ts.tools.Preferences

object DatabaseHelper {

    fun needSync(): Boolean {
        // Uses non-short-circuit or, so needToSync runs on all three types even when an earlier
        // one is already true.
        return UserTask.needToSync() or UserAbsence.needToSync() or UserExpense.needToSync()
    }

    fun generateClientId(): String {
        // fixed prefix, 20 random characters and a timestamp
        val client = "and"
        val guid = "21a411c22a97ad7f9f16dc9a065ab"
        // The result looks like "and" plus the fixed guid, then "-" and 20 random characters, then
        // "-" and the current milliseconds times 100.
        return "$client$guid-${getRandomString()}-${System.currentTimeMillis() * 100}"
    }

    private fun getRandomString(): String {
        val allowedChars = "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
        // Each of the 20 characters is drawn on its own from the 62 letters and digits.
        return (1..20)
            .map { allowedChars[Random().nextInt(allowedChars.length)] }
            .joinToString("")
    }

    /**
     * A type whose stored list is null gets no entry, so the map can hold zero to three entries.
     */
    private fun getErrorRecords(): MutableMap<Class<*>, List<SaveUserDataResponseErrorModel>> {
        val map = mutableMapOf<Class<*>, List<SaveUserDataResponseErrorModel>>()


        Preferences.userAbsenceErrors?.let {
            map[UserAbsence::class.java] = it
        }
        Preferences.userTaskErrors?.let {
            map[UserTask::class.java] = it
        }
        Preferences.userExpenseErrors?.let {
            map[UserExpense::class.java] = it
        }
        return map
    }

    /**
     * A type missing from the map writes null and so clears its stored errors; passing an empty
     * map clears all three.
     */
    fun setErrorRecords(map: Map<Class<*>, List<SaveUserDataResponseErrorModel>?>) {
        Preferences.userAbsenceErrors = map[UserAbsence::class.java]
        Preferences.userTaskErrors = map[UserTask::class.java]
        Preferences.userExpenseErrors = map[UserExpense::class.java]
    }

    fun hasErrors(): Boolean {
        return getErrorRecords().let {
            // True when any one type has at least one stored error; absent and empty lists both
            // count as none.
            !it[UserAbsence::class.java].isNullOrEmpty()
                    || !it[UserTask::class.java].isNullOrEmpty()
                    || !it[UserExpense::class.java].isNullOrEmpty()
        }
    }
}
