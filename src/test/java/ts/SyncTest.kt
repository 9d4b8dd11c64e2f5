/*
 * Robolectric tests of how server JSON and local records become stored days and totals. Each sync
 * test parses a JSON payload with gson into an API response and passes its info to a Tasks sync
 * method. It then runs the main looper's queued work with idle() before reading what the callback
 * received and looking the rows up through the model lookups. The other tests save records
 * directly and check DayUtils and FunctionModeUtils. FunctionModeUtils takes its mode from the
 * Environment row keyed "function_modes".
 */
package ts

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import com.squareup.timessquare.FunctionModes
import ts.api.AnagraphicResponse
import ts.api.CalendarDataResponse
import ts.models.Customer
import ts.models.Day
import ts.models.Environment
import ts.models.users.UserAbsence
import ts.models.users.UserExpense
import ts.models.users.UserTask
import ts.utils.DayUtils
import ts.utils.FunctionModeUtils

/** Replacing the tables with server data, the day totals and the function modes. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    /**
     * Fixed date shared by the saved records and the JSON payloads, so lookups by date find both.
     */
    private val day = LocalDate.of(2024, 3, 5)

    @Test
    fun syncAnagraphicsReplacesMasterDataFromTheServerJson() {
        // A customer that the payload leaves out; its absence afterwards shows that the sync
        // replaces the table instead of merging into it.
        Customer().apply { serverId = "OLD"; save() }
        val json = """{"info": {"customers": [{"id": "C1", "title": "Acme", "km_default": 12.5}],
            "environments": [{"key": "function_modes", "value": "ut,ua"}],
            "payment_methods": [{"id": "P1", "title": "Card", "is_deleted": false}]}}"""
        var done = false
        Tasks.syncAnagraphics(gson.fromJson(json, AnagraphicResponse::class.java).info!!) { done = true }
        // Without this step the completion callback has not run yet and done is still false.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(done)
        assertNull(Customer.byServerId("OLD"))
        assertEquals(12.5f, Customer.byServerId("C1")!!.kmDefault)
        // The payload's environment value "ut,ua" must land where FunctionModeUtils reads it,
        // giving UT_UA.
        assertEquals(FunctionModes.Type.UT_UA, FunctionModeUtils.getEnabledFunctions().getType())
    }

    @Test
    fun syncCalendarReplacesDaysAndRecordsAndListsMissingImages() {
        // A pending local expense for the same day that the payload lacks; the day's expenses are
        // later expected to be only e1.
        UserExpense().apply { date = day.toTSString(); needUpload = true; save() }
        val json = """{"info": {"days": [{"date": "2024-03-05", "working_time": 480, "worked_time": 0, "is_editable": true}],
            "user_tasks": [{"id": "t1", "server_id": "s1", "date": "2024-03-05", "duration": 90}],
            "user_expenses": [{"id": "e1", "date": "2024-03-05", "amount": 10.5, "local_image_path": "missing.jpg",
              "url_image_path": "http://127.0.0.1/img.jpg"}]}}"""
        var toDownload: List<UserExpense>? = null
        Tasks.syncCalendar(gson.fromJson(json, CalendarDataResponse::class.java).info!!) { toDownload = it }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("e1"), toDownload!!.map { it.clientId })
        assertEquals(listOf("e1"), UserExpense.byDate(day).map { it.clientId })
        // A task written from server data is expected to be stored as not needing upload.
        assertFalse(UserTask.byClientId("t1")!!.needUpload)
        assertEquals(true, Day.byDate(day)!!.isEditable)
    }

    @Test
    fun updateDayDataSumsTheDaysRecordsLeavingDeletedOnesOut() {
        Day().apply { date = day.toTSString(); workingTime = 480; save() }
        UserTask().apply { date = day.toTSString(); duration = 120; save() }
        UserAbsence().apply { date = day.toTSString(); duration = 60; save() }
        UserExpense().apply { date = day.toTSString(); amount = 12.5f; save() }
        // Deleted, so its 99 stays out of the total: expenses are 12.5, and worked time is 120
        // task minutes + 60 absence minutes = 180.
        UserExpense().apply { date = day.toTSString(); amount = 99f; isDeleted = true; save() }

        DayUtils.updateDayData(day)

        val stored = Day.byDate(day)!!
        assertEquals(180, stored.workedTime)
        assertEquals(12.5f, stored.totalUserExpenses)
    }

    @Test
    fun functionModesFromTheEnvironment() {
        // With no function_modes row, the mode is FM.
        assertEquals(FunctionModes.Type.FM, FunctionModeUtils.getEnabledFunctions().getType())
        val mode = Environment().apply { key = "function_modes"; value = "ua,ue" }.also { it.save() }
        assertEquals(FunctionModes.Type.UA_UE, FunctionModeUtils.getEnabledFunctions().getType())
        // Both "ue,fm" and "ut,unknown" are expected to fall back to FM, as no pair the test
        // checks matches them.
        mode.value = "ue,fm"; mode.save()
        assertEquals(FunctionModes.Type.FM, FunctionModeUtils.getEnabledFunctions().getType())
        mode.value = "ut,unknown"; mode.save()
        assertEquals(FunctionModes.Type.FM, FunctionModeUtils.getEnabledFunctions().getType())
    }

    @Test
    fun timeForModeCountsTheRecordsTheModeShows() {
        Day().apply { date = day.toTSString(); workedTime = 500; save() }
        UserTask().apply { date = day.toTSString(); duration = 135; save() }
        UserAbsence().apply { date = day.toTSString(); duration = 60; save() }
        val mode = Environment().apply { key = "function_modes"; value = "fm" }.also { it.save() }

        // In fm mode the Day's workedTime is used: 500 minutes = 8 h 20 min, shown as "8:20".
        assertEquals("8:20", FunctionModeUtils.getWorkedHours(day))
        mode.value = "ut"; mode.save()
        // In ut mode only tasks count: 135 minutes = "2:15", and in ua mode only the 60 absence
        // minutes.
        assertEquals("2:15", FunctionModeUtils.getWorkedHours(day))
        mode.value = "ua"; mode.save()
        assertEquals(60, FunctionModeUtils.getTimeForMode(day))
        assertEquals("2:15", 135.toDuration())
    }
}
