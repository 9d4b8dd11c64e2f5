/*
 * Drives the task, absence and expense forms the way a user would. Top-level helpers find views by
 * id or by shown text, tap, type and save through the action_save menu item. Further helpers set
 * durations in the TimePickerDialog and confirm deletions through their two dialogs. Each test
 * signs in against Host's server, follows into MainActivity and opens DetailActivity for
 * yesterday. It then records items and checks both the texts on screen and the saved models.
 * Host.idle runs after every action, so the next step sees its effects.
 */
package ts

import android.app.*
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager
import android.Manifest
import android.view.*
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.activeandroid.query.Select
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog.getLatestDialog as dialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter.ofPattern
import java.util.Date
import ts.activities.*
import ts.fragments.AbsenceListFragment
import ts.models.Environment
import ts.models.Expense
import ts.models.Note
import ts.models.users.*
import ts.utils.FileUtils

// A user's hands: tap a field (id) or row (text), type, save, pick a duration, confirm a deletion
private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
/**
 * Takes the first shown TextView whose text matches exactly, then climbs the parents to the first
 * clickable view, because list rows take clicks on their container rather than on the label.
 */
private fun Activity.row(text: String) = views(window.decorView).first { it.isShown && it is TextView && it.text.toString() == text }
    .let { var v = it; while (!v.isClickable) v = v.parent as View; v }
/**
 * An Int is treated as a view id; anything else is turned into text and looked up as a row.
 */
private fun Activity.tap(x: Any) = (if (x is Int) findViewById<View>(x) else row("$x")).performClick().also { Host.idle() }
/**
 * Opens a chooser through its view, then taps the option carrying the given text.
 */
private fun Activity.pick(id: Int, text: String) = tap(id).also { tap(text) }
/**
 * Returns the first shown EditText in view-tree order, which is the editor the previous tap
 * opened.
 */
private fun Activity.field() = views(window.decorView).first { it is EditText && it.isShown } as EditText
private fun Activity.type(text: String) = field().setText(text).also { Host.idle() }
private fun Activity.save() = shadowOf(this).clickMenuItem(R.id.action_save).also { Host.idle() }
/**
 * Taps the field to open its editor, types the text and saves with action_save.
 */
private fun Activity.enter(id: Int, text: String) = tap(id).also { type(text); save() }
private fun Activity.shows(vararg t: String) = assertTrue(Host.texts(this).containsAll(t.toList()))
private fun Activity.toasted(id: Int) = assertEquals(getString(id), toast())
/**
 * Sets hours and minutes on the latest dialog, which must be the TimePickerDialog opened by the
 * duration tap, then confirms it.
 */
private fun Activity.duration(h: Int, m: Int) = tap(R.id.duration).also {
    (dialog() as TimePickerDialog).run { updateTime(h, m); getButton(BUTTON_POSITIVE).performClick() }; Host.idle() }
/**
 * A long press opens a list of actions, and item picks the delete entry: index 1 for tasks and 0
 * for absences in these tests. The are_you_sure text must then appear before the positive button
 * is pressed.
 */
private fun Activity.delete(text: String, item: Int) {
    row(text).performLongClick(); shadowOf(dialog() as AlertDialog).clickOnItem(item); Host.idle()
    assertTrue(views(dialog().window!!.decorView).any { it is TextView && it.text == getString(R.string.are_you_sure) })
    (dialog() as androidx.appcompat.app.AlertDialog).getButton(BUTTON_POSITIVE).performClick(); Host.idle()
}
/**
 * A fresh DetailActivity for the given date, started from this activity as context.
 */
private fun Activity.open(date: LocalDate) = Robolectric.buildActivity(DetailActivity::class.java,
    Intent(this, DetailActivity::class.java).putExtra("DATE", date)).setup().get().also { Host.idle() }

/** Tasks, absences and expenses recorded from the day's detail screen with synced data; the rules of their forms. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Host.MediaStoreImages::class])
class RecordJobTest {
    /**
     * One server per test instance, stopped in stop after each test.
     */
    private val server = Host.startServer()
    /**
     * All records are made for yesterday unless a test chooses otherwise.
     */
    private val date = LocalDate.now().minusDays(1)
    private lateinit var main: MainActivity
    private lateinit var detail: DetailActivity

    /**
     * Signs in, follows to MainActivity, and opens the detail screen from there.
     */
    @Before
    fun start() { main = Host.follow(Host.signIn(server)); detail = main.open(date) }

    @After
    fun stop() = server.stop()

    /**
     * Taps, then returns the activity that the tap started, cast to the caller's type.
     */
    private fun <T : Activity> Activity.next(x: Any): T = tap(x).let { Host.follow(this) }
    /**
     * Saves, then hands the form's result to detail so that the detail screen refreshes.
     */
    private fun Activity.done() = save().also { Host.result(detail, this) }

    @Test
    fun newTask() {
        detail.next<NewTaskActivity>(R.id.add_task).run {
            // Saving the empty form is refused with the insert_all_fields toast.
            save()
            toasted(R.string.insert_all_fields)
            pick(R.id.customer, "Rossi Costruzioni")
            shows("Manutenzione impianti") // the customer's only open contract, preselected
            pick(R.id.task, "Installazione")
            duration(1, 30); enter(R.id.notes, "Cabina"); done()
        }
        // The day's total, the tab count and the task's row all reflect the new 1:30 task.
        detail.shows("1:30", "Attività (1)", "Installazione")
        val task = UserTask.byDate(date).single()
        // A new task is marked for upload.
        assertTrue(task.needUpload)
        // Tapping the row reopens the task with its saved customer, duration and notes. The
        // duration is then changed to 2:00.
        detail.next<NewTaskActivity>("Installazione").run { shows("Rossi Costruzioni", "1:30", "Cabina"); duration(2, 0); done() }
        detail.shows("2:00")

        // After the sync the task carries a server id.
        shadowOf(main).clickMenuItem(R.id.action_sync); Host.idle()
        assertNotNull(UserTask.byClientId(task.clientId)!!.serverId)
        // Deleted after it reached the server, the task leaves the list and the day's total drops
        // to 0:00.
        main.open(date).run { delete("Installazione", 1); shows("0:00", "Attività") }
        // The deletion is kept as a record that waits for upload, not removed at once.
        assertTrue(UserTask.toSync().single().isDeleted)
        // On the day at App.instance.minDate the task form offers no save action.
        assertNull(main.open(App.instance.minDate.toLocalDate()).next<NewTaskActivity>(R.id.add_task).findViewById<View>(R.id.action_save))
    }

    @Test
    fun newAbsence() {
        // An absence is recorded the same way: type, duration, save.
        detail.next<NewAbsenceActivity>(R.id.add_absence).run { pick(R.id.type, "Permesso"); duration(2, 0); done() }
        detail.shows("2:00", "Assenze (1)")
        // Tapping the tab label switches to the absences list.
        detail.tap("Assenze (1)")
        // Reopening shows the saved type and duration. The type is then changed to Ferie.
        detail.next<NewAbsenceActivity>("Permesso").run { shows("Permesso", "2:00"); pick(R.id.type, "Ferie"); done() }
        detail.shows("Ferie", "2:00")
        // Absences take the delete action at index 0.
        detail.delete("Ferie", 0)
        detail.shows("0:00", "Assenze")
        // The deleted absence still waits for upload.
        assertTrue(UserAbsence.toSync().single().isDeleted)
    }

    @Test
    fun aRowOpensItsOwnAbsenceAfterADelete() {
        // Two absences with types A1 and A2. Below they show as "Ferie" and "Permesso", and only
        // the second is kept.
        val (_, permesso) = listOf("A1", "A2").map { a -> UserAbsence().apply { this.date = this@RecordJobTest.date.toTSString(); absence = a; duration = 60; save() } }
        // the list in a screen of its own, which keeps it after a delete
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The fragment is hosted in a plain AppCompatActivity and committed synchronously.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, AbsenceListFragment.newInstance(date)).commitNow(); Host.idle()
        // After "Ferie" is deleted, "Permesso" is the only remaining row.
        host.delete("Ferie", 0); host.tap("Permesso")
        // The started activity receives the remaining absence's own id, not the id of the row that
        // used to sit at that position.
        assertEquals(permesso.id, shadowOf(host).nextStartedActivity.extras!!.get("ITEM_ID"))
    }

    @Test
    fun aLockedTaskKeepsItsPlannedFlag() {
        val today = LocalDate.now()
        // A task for today on contract K3 whose planned flag is left at its default.
        val t = UserTask().apply { this.date = today.toTSString(); customer = "101"; contract = "K3"; task = "T2"; duration = 60; save() }
        main.open(today).next<NewTaskActivity>("Installazione").run {
            val s = views(findViewById(R.id.planned)).first { it is SwitchCompat }
            // Real down and up touch events are dispatched rather than performClick, so the
            // switch's own touch handling decides whether it toggles.
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { s.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 5f, 5f, 0)) }
            Host.idle(); save()
        }
        // After the save the task is still not planned.
        assertFalse(UserTask.byId(t.id)!!.isPlanned)
    }

    @Test
    fun newExpense() {
        detail.next<NewExpenseActivity>(R.id.add_expense).run {
            pick(R.id.customer, "Rossi Costruzioni"); pick(R.id.type, "Vitto")
            // "12,5" uses a comma, and the form rejects it with the invalid_value toast.
            enter(R.id.amount, "12,5")
            toasted(R.string.invalid_value)
            // "12.5" with a dot is accepted.
            type("12.5"); save()
            pick(R.id.payment_method, "Contanti")
            // The SwitchCompat sits inside the bill_to_customer view.
            views(findViewById(R.id.bill_to_customer)).first { it is SwitchCompat }.performClick()
            tap(R.id.photo)
            // The photo chooser dialog offers take_photo, and Host.takePhoto then delivers a
            // captured image.
            dialog().findViewById<View>(R.id.take_photo).performClick(); Host.idle()
            Host.takePhoto(this)
            // The image opens full screen, and the file named in its KEY_IMAGE_URL extra is not
            // empty.
            assertTrue(FileUtils.getPrivateFile(next<FullScreenImageActivity>(R.id.image).intent.getStringExtra(KEY_IMAGE_URL))!!.length() > 0)
            done()
        }
        // The amount appears with two decimals and the currency, and the expense tab counts one.
        detail.shows("12.50EUR", "Spese (1)")
        val e = UserExpense.byDate(date).single()
        // Vitto is saved as E1 and Contanti as P2, with billing and upload both on.
        assertEquals(listOf("E1", "P2", true, true), listOf(e.expense, e.paymentMethod, e.billToCustomer, e.needUpload))
        // The photo stays with the expense, scaled in the background to a private file
        assertTrue((1..250).any { Host.app.getFileStreamPath(UserExpense.byId(e.id).localImagePath).exists() || Thread.sleep(20) != Unit })
    }

    @Test
    fun deniedPermissionsAreNotAskedAgain() {
        // Storage is denied before the form opens, so the form asks for it on start.
        shadowOf(Host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        detail.next<NewExpenseActivity>(R.id.add_expense).run {
            // each answer as the system gives it: a denial
            fun deny() = shadowOf(this).lastRequestedPermission.also { (this as Activity).onRequestPermissionsResult(it.requestCode,
                it.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)) }
            val storage = deny()
            // The same request is still the last one, so the denial prompted no second request.
            assertSame(storage, shadowOf(this).lastRequestedPermission)
            shadowOf(Host.app).denyPermissions(Manifest.permission.CAMERA)
            tap(R.id.photo)
            // With the camera denied, tapping photo requests it under CAMERA_PERMISSION_REQUEST,
            // and after the denial that request is not repeated either.
            val camera = deny()
            assertEquals(CAMERA_PERMISSION_REQUEST, camera.requestCode)
            assertSame(camera, shadowOf(this).lastRequestedPermission)
        }
    }

    @Test
    fun notesAutocompleteKeepsItsLimit() {
        (1..5).forEach { Note().apply { text = "Nota $it"; lastUseTime = Date(it * 1000L); save() } }
        // Five notes are saved before this, used from 1 to 5 seconds, so "Nota 5" is the most
        // recent.
        detail.next<NewAbsenceActivity>(R.id.add_absence).run {
            tap(R.id.notes)
            // "ta 3" occurs only in "Nota 3", so the list offers a single suggestion.
            type("ta 3")
            findViewById<ListView>(R.id.list).run { performItemClick(getChildAt(0), 0, 0) }
            assertEquals("Nota 3", field().text.toString())
            // The picked suggestion is overwritten and a new note text is saved.
            type("Visita medica"); save()
            pick(R.id.type, "Permesso"); duration(1, 0); save()
        }
        // The new note comes first, then 5 down to 2. "Nota 3" keeps its place, so picking a
        // suggestion without saving it does not refresh its last use, and the list holds five
        // notes without "Nota 1".
        assertEquals(listOf("Visita medica", "Nota 5", "Nota 4", "Nota 3", "Nota 2"), Note.all().map { it.text })
    }

    @Test
    fun expenseAmountFollowsDistanceAndVehicle() {
        detail.next<NewExpenseActivity>(R.id.add_expense).run {
            pick(R.id.customer, "Rossi Costruzioni"); pick(R.id.type, "Rimborso chilometrico")
            // The kilometre type shows the customer's distance, 12.50 km.
            shows("12.50km")
            // A distance of 0 is refused with expense_distance_is_mandatory.
            enter(R.id.distance, "0"); save()
            toasted(R.string.expense_distance_is_mandatory)
            // Changes the environment row while the form is open. The next save reads it and now
            // requires a note.
            Select().from(Environment::class.java).where("key='user_expense_note_is_mandatory'").executeSingle<Environment>().apply { value = "true"; save() }
            enter(R.id.distance, "20"); save()
            toasted(R.string.expense_note_is_mandatory)
            // 20 km at 0.30 gives an amount of 6.
            enter(R.id.notes, "Trasferta"); save()
        }
        // Marks E3 as needing a vehicle, so the vehicle chooser appears for that type.
        Expense.byServerId("E3")!!.apply { needVehicle = true; save() }
        detail.next<NewExpenseActivity>(R.id.add_expense).run {
            pick(R.id.customer, "Rossi Costruzioni"); pick(R.id.type, "Carburante")
            enter(R.id.amount, "40"); pick(R.id.vehicle, "Ford Transit")
            // The fuel amount shows as EUR40.00.
            shows("EUR40.00")
            // Switching to kilometres with the vehicle still picked and entering 20 km gives 10,
            // at the vehicle's rate.
            pick(R.id.type, "Rimborso chilometrico"); enter(R.id.distance, "20"); enter(R.id.notes, "Cantiere"); save()
        }
        // 20 km at the environment's 0.30, then at the van's 0.50
        assertEquals(listOf(6f, 10f), UserExpense.byDate(date).map { it.amount })
    }

    @Test
    fun aDistanceTypeAfterAVehicleTypeTakesTheEnvironmentRate() {
        detail.next<NewExpenseActivity>(R.id.add_expense).run {
            pick(R.id.customer, "Rossi Costruzioni"); pick(R.id.type, "Carburante"); pick(R.id.vehicle, "Ford Transit")
            // No distance is entered after the switch, so the amount comes from the preset
            // distance.
            pick(R.id.type, "Rimborso chilometrico"); done()
        }
        // the customer's 12.5 km at 0.30
        assertEquals(3.75f, UserExpense.byDate(date).single().amount, 0.001f)
    }

    @Test
    fun aPhotoThatCannotBeScaledStaysWithTheExpense() {
        detail.next<NewExpenseActivity>(R.id.add_expense).run {
            // An expense with an amount of 10 gets a photo taken through the chooser.
            pick(R.id.customer, "Rossi Costruzioni"); pick(R.id.type, "Vitto"); enter(R.id.amount, "10")
            tap(R.id.photo); dialog().findViewById<View>(R.id.take_photo).performClick(); Host.idle()
            Host.takePhoto(this)
            // the scaled copy's names for the next seconds, after the photo's, are taken by
            // folders, so writing it fails
            Thread.sleep(1000)
            (0L..10L).forEach { File(filesDir, "otto_${LocalDateTime.now().plusSeconds(it).format(ofPattern("yyyyMMdd_HHmmss"))}_.jpg").mkdir() }
            // Saves while the folders block the scaled copy's possible names.
            done()
        }
        // e still holds the path saved first. The loop after this line waits at most 50 × 40 ms
        // for the background job to change it, and ignores the result.
        val e = UserExpense.byDate(date).single()
        (1..50).any { UserExpense.byId(e.id)!!.localImagePath != e.localImagePath || Thread.sleep(40) != Unit }
        // Whatever the path is after the wait, it still names a regular file, so the photo is not
        // lost.
        assertTrue(FileUtils.getPrivateFile(UserExpense.byId(e.id)!!.localImagePath)!!.isFile)
    }
}
