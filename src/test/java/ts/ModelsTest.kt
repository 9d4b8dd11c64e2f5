/*
 * Checks the models' static queries against the test database. Each test saves a few records with
 * chosen flags, dates or times, then asserts which records a query returns and in what order.
 * Contract and Customer filter on closed, owned and deleted flags, and Note ranks by last use
 * time. UserTask selects by date and by pending upload, and PaymentMethod is tested with a null
 * boolean column. Environment falls back to defaults until rows exist, and DatabaseHelper reports
 * sync and error state.
 */
package ts

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.util.Date
import ts.api.SaveUserDataResponseErrorModel
import ts.models.Contract
import ts.models.Customer
import ts.models.Environment
import ts.models.Note
import ts.models.PaymentMethod
import ts.models.users.UserAbsence
import ts.models.users.UserTask
import ts.utils.DatabaseHelper

/** The model queries as the models run them, over the ActiveAndroid stand-in's SQLite. */
@RunWith(RobolectricTestRunner::class)
class ModelsTest {

    /**
     * Builds and saves a Contract. The defaults give an open, owned, undeleted contract, so each
     * call only states the flag under test.
     */
    private fun contract(id: String, customer: String, title: String, closed: Boolean = false, owned: Boolean = true, deleted: Boolean = false) =
        Contract().apply {
            serverId = id; this.customer = customer; this.title = title
            isClosed = closed; ownership = owned; isDeleted = deleted
            save()
        }

    @Test
    fun contractAndCustomerQueriesFilterFlagsMatchLikeAndOrderByTitle() {
        // Saved with titles out of order and with one contract per excluded case: K3 closed, K4
        // not owned, K5 deleted.
        contract("K1", "C1", "beta")
        contract("K2", "C1", "Alpha")
        contract("K3", "C1", "closed", closed = true)
        contract("K4", "C1", "other", owned = false)
        contract("K5", "C2", "gone", deleted = true)
        Customer().apply { serverId = "C1"; title = "Acme"; save() }
        Customer().apply { serverId = "C2"; title = "Beta"; save() }

        // allValid keeps only K1 and K2 and sorts them by title, so "Alpha" comes before "beta"
        // even though it was saved second.
        assertEquals(listOf("Alpha", "beta"), Contract.allValid().map { it.title })
        // "lph" sits inside "Alpha", so the title match finds a fragment anywhere in the title and
        // still keeps to customer C1.
        assertEquals(listOf("Alpha"), Contract.byTitleFromCustomer("C1", "lph").map { it.title })
        // Returns four because byCustomer counts every C1 contract, the closed and unowned ones
        // included, unlike allValid.
        assertEquals(4, Contract.byCustomer("C1").size)
        // Null ids give an empty list here and null below, not an exception.
        assertTrue(Contract.byCustomerId(null).isEmpty())
        assertNull(Contract.byServerId(null))
        // K3 was saved closed, so it cannot be edited.
        assertFalse(Contract.byServerId("K3")!!.canEdit())
        // nameByClientId takes the local row id as a string and returns that contract's title.
        assertEquals("beta", Contract.nameByClientId(Contract.byServerId("K1")!!.id.toString()))
        // Only customers with a usable contract are listed
        assertEquals(listOf("Acme"), Customer.all().map { it.title })
        // C2's only contract, K5, is deleted, which is why C2 was missing above. Here the local id
        // found through the server id leads back to the same customer.
        assertEquals("Acme", Customer.byId(Customer.byServerId("C1")!!.id)!!.title)
    }

    @Test
    fun notesAreRankedByLastUseWithLimits() {
        // Saved out of time order, so any ordering below comes from lastUseTime rather than from
        // insertion.
        listOf("old" to 1000L, "new" to 3000L, "mid" to 2000L).forEach { (t, time) ->
            Note().apply { text = t; lastUseTime = Date(time); save() }
        }
        // The limit keeps the two most recently used notes, newest first.
        assertEquals(listOf("new", "mid"), Note.all(2).map { it.text })
        // With a limit of 1, useless returns only the least recently used note.
        assertEquals(listOf("old"), Note.useless(1).map { it.text })
        // "MID" finds the note saved as "mid", so byText ignores case.
        assertEquals(Date(2000L), Note.byText("MID")!!.lastUseTime)
        // The caller supplies the wildcards. Of the three texts, only "mid" contains an i.
        assertEquals(listOf("mid"), Note.byTextLike("%i%", 5).map { it.text })
        Note.byText("old")!!.delete()
        // With no argument, all returns both remaining notes.
        assertEquals(2, Note.all().size)
    }

    @Test
    fun userRecordsByDateSkipDeletedAndNullDatesAndToSyncTakesPendingOnly() {
        val day = LocalDate.of(2024, 3, 5)
        UserTask().apply { date = day.toTSString(); duration = 60; needUpload = true; save() }
        UserTask().apply { date = day.toTSString(); duration = 30; isDeleted = true; needUpload = true; save() }
        // Saved on the following day without needUpload, so neither byDate(day) nor toSync should
        // pick it up.
        UserTask().apply { date = "2024-03-06"; duration = 15; save() }

        // Only the 60-minute task qualifies: the 30-minute one is deleted and the 15-minute one
        // falls on another day.
        assertEquals(listOf(60), UserTask.byDate(day).map { it.duration })
        assertTrue(UserTask.byDate(null).isEmpty())
        // Both flagged tasks count, the deleted one included, because a deletion still has to
        // reach the server.
        assertEquals(2, UserTask.toSync().size)
        val saved = UserTask.toSync().first()
        // byId and byClientId resolve to the same row.
        assertEquals(saved.clientId, UserTask.byId(saved.id).clientId)
        assertEquals(saved.id, UserTask.byClientId(saved.clientId)!!.id)
    }

    @Test
    fun nullBooleanColumnsAreLeftOutOfTheNotDeletedLists() {
        PaymentMethod().apply { myId = "P1"; isDeleted = false; save() }
        PaymentMethod().apply { myId = "P2"; isDeleted = true; save() }
        // P3 never sets isDeleted, so its column stays null.
        PaymentMethod().apply { myId = "P3"; save() }
        // P3 is left out as well as P2, so the query asks for isDeleted equal to false rather than
        // not true.
        assertEquals(listOf("P1"), PaymentMethod.notDeleted().map { it.myId })
        // byId also returns a deleted method, and an unknown id gives null.
        assertEquals("P2", PaymentMethod.byId("P2")!!.myId)
        assertNull(PaymentMethod.byId("P9"))
    }

    @Test
    fun environmentDefaultsApplyWhenKeysAreMissing() {
        // No Environment rows exist yet, so every getter below returns its default.
        assertEquals(0f, Environment.costPerKm)
        assertTrue(Environment.defaultTaskIsPlanned)
        assertTrue(Environment.allowKm0)
        assertTrue(Environment.useAutocomplete)
        assertFalse(Environment.expenseNoteMandatory)
        assertEquals(5, Environment.autocompleteSize)
        // Rows are keyed by name and hold text values, which the getters parse to a float or a
        // boolean.
        Environment().apply { key = "distance_cost"; value = "0.4"; save() }
        Environment().apply { key = "allow_km_0"; value = "false"; save() }
        // The same getters now reflect the rows saved after their first read, so they query the
        // table on each access.
        assertEquals(0.4f, Environment.costPerKm)
        assertFalse(Environment.allowKm0)
    }

    @Test
    fun databaseHelperReportsPendingRecordsAndStoredErrors() {
        // The database is empty, so nothing waits for upload.
        assertFalse(DatabaseHelper.needSync())
        UserAbsence().apply { date = "2024-03-05"; needUpload = true; save() }
        // One flagged absence is enough, so absences count toward the sync, not only tasks.
        assertTrue(DatabaseHelper.needSync())

        assertFalse(DatabaseHelper.hasErrors())
        val error = SaveUserDataResponseErrorModel().apply { id = "c1"; error = "closed contract" }
        // Errors are stored per model class. Passing an empty map below clears all of them.
        DatabaseHelper.setErrorRecords(mapOf(UserTask::class.java to listOf(error)))
        assertTrue(DatabaseHelper.hasErrors())
        DatabaseHelper.setErrorRecords(emptyMap())
        assertFalse(DatabaseHelper.hasErrors())
    }
}
