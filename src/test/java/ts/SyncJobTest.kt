/*
 * Tests the sync, its error handling and the log out from MainActivity against Host's server.
 * Helpers sign in by e-mail or identity, create records already flagged for upload, and start a
 * sync through the toolbar menu. Further helpers open drawer items and check uploaded images
 * through the server's HTTP status codes. Contract K1 is accepted in these tests while K3 is
 * refused, which lets a test produce errors on demand. Preferences and the database carry state
 * between sign-ins within a test.
 */
package ts

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.activeandroid.query.Select
import com.google.android.material.navigation.NavigationView
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ts.activities.LoginActivity
import ts.activities.MainActivity
import ts.activities.NewTaskActivity
import ts.activities.ReportActivity
import ts.adapters.ReportAdapter
import ts.models.Customer
import ts.models.Day
import ts.models.users.UserAbsence
import ts.models.users.UserExpense
import ts.models.users.UserTask
import ts.tools.Preferences
import ts.utils.DatabaseHelper
import ts.utils.FileUtils

/** The sync, its errors and the log out from MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SyncJobTest {
    /**
     * A server per test instance, stopped after each test.
     */
    private val server = Host.startServer()
    /**
     * The server's base address, used below to fetch uploaded images directly.
     */
    private val url = "http://127.0.0.1:${server.port()}"
    /**
     * Today's date in the stored text format.
     */
    private val today = LocalDate.now().toTSString()

    @After
    fun stop() = server.stop()

    /** A sign-in (e-mail or identity) and the MainActivity it opens; the finished sign-in screen goes, as the system ends it. */
    private fun signIn(identity: Boolean = false): ActivityController<MainActivity> {
        // The identity path prepares the device before signing in.
        val login = if (identity) { Host.prepareDevice(); Host.identitySignIn(server) } else Host.signIn(server)
        // MainActivity is built from the intent that the sign-in screen started.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        // Takes the sign-in screen through pause, stop and destroy, as the system would after it
        // finishes.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(login); callActivityOnStop(login); callActivityOnDestroy(login) }
        Host.idle()
        return main
    }

    /**
     * A saved one-hour task for today on the given contract, flagged for upload unless told
     * otherwise.
     */
    private fun task(contract: String, needUpload: Boolean = true) =
        UserTask().apply { date = today; this.contract = contract; task = "T1"; duration = 60; this.needUpload = needUpload; save() }

    /**
     * A one-hour absence on the given date, flagged for upload.
     */
    private fun absence(date: String) = UserAbsence().apply { this.date = date; absence = "A1"; duration = 60; needUpload = true; save() }

    private fun expense(contract: String, image: String) = UserExpense().apply {
        // Writes a 4×4 JPEG to private storage under the image's name, so the sync has a file to
        // upload.
        Host.app.openFileOutput(image, Context.MODE_PRIVATE).use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        date = today; this.contract = contract; expense = "E1"; amount = 12.5f; localImagePath = image; needUpload = true; save()
    }

    private fun sync(main: MainActivity) {
        // Starts a sync through the toolbar's sync item and waits for it to finish.
        shadowOf(main).clickMenuItem(R.id.action_sync)
        Host.idle()
    }

    private fun drawer(main: MainActivity) = main.findViewById<NavigationView>(R.id.nav_view).menu
    /**
     * Runs a navigation drawer item as though it had been tapped.
     */
    private fun tap(main: MainActivity, item: Int) = drawer(main).performIdentifierAction(item, 0).also { Host.idle() }

    /** Back from the screens where records were made. */
    private fun back(c: ActivityController<MainActivity>) = c.pause().resume().also { Host.idle() }.get()

    /**
     * The resource id that the toolbar's sync icon was created from, used to tell the badge icon
     * from the plain one.
     */
    private fun syncIcon(main: MainActivity) = shadowOf(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_sync).icon).createdFromResId
    /**
     * Requests the image at the user's folder on the server and returns the status code: 200 when
     * the image is there, 404 when it is not.
     */
    private fun imageOnServer(name: String) = (URL("$url/img/mario.rossi%40example.com/$name").openConnection() as HttpURLConnection).responseCode
    /**
     * The class name of the activity the screen started, or null if it started none.
     */
    private fun opened(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className
    private fun string(id: Int, vararg args: Any) = Host.app.getString(id, *args)

    @Test
    fun syncSendsTheRecordsAndImagesAndReloadsTheData() {
        val c = signIn()
        // the first start's forced sync: master data and the calendar
        assertEquals(3, Select().from(Customer::class.java).execute<Customer>().size)
        assertNotNull(Day.byDate(App.instance.minDate.toLocalDate()))
        assertEquals(today, Preferences.dateLastSync)

        val t = task("K1")
        val a = absence(today)
        val e = expense("K1", "pic.jpg")
        val main = back(c)
        // Pending records switch the sync icon to its badge form.
        assertEquals(R.drawable.ic_sync_badge, syncIcon(main))
        sync(main)
        // Every record now has a server id, so nothing waits.
        assertFalse(DatabaseHelper.needSync())
        assertNotNull(UserTask.byClientId(t.clientId)!!.serverId)
        assertNotNull(UserAbsence.byClientId(a.clientId)!!.serverId)
        assertNotNull(UserExpense.byClientId(e.clientId)!!.serverId)
        // The expense's image reached the server.
        assertEquals(200, imageOnServer("pic.jpg"))
        assertEquals(R.drawable.ic_sync, syncIcon(main))
        // After the sync the fab's background is no longer today_grey.
        assertNotEquals(R.drawable.today_grey, shadowOf(main.findViewById<View>(R.id.fab).background).createdFromResId)

        // a phone without the image gets it back from the server
        Host.app.deleteFile("pic.jpg")
        // After the local image is deleted, the next sync fetches it again. The loop below polls
        // up to 100 times at 50 ms intervals.
        sync(main)
        for (i in 1..100) if (!FileUtils.getFile("pic.jpg")!!.exists()) { Thread.sleep(50); Host.idle() }
        assertTrue(FileUtils.getFile("pic.jpg")!!.length() > 0)
    }

    @Test
    fun aDeniedStoragePermissionIsAskedOnceAndTheSyncGoesOn() {
        val main = signIn().get()
        // Storage is denied only after sign-in, so the sync is the first thing to ask for it.
        shadowOf(Host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val t = task("K1")
        sync(main)
        val asked = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        Host.idle()
        // The sync asked once. Its denial caused no second request, and the task was sent anyway.
        assertSame(asked, shadowOf(main).lastRequestedPermission)
        assertNotNull(UserTask.byClientId(t.clientId)!!.serverId)
    }

    @Test
    fun aSyncAnsweredWhileTheAppIsAwayEndsOnReturn() {
        val c = signIn()
        val t = task("K1")
        shadowOf(c.get()).clickMenuItem(R.id.action_sync)
        // Runs only the main looper, so the server's answer is still in flight when the screen
        // goes away.
        shadowOf(Looper.getMainLooper()).idle()
        // State is saved and the screen stopped before the answer is handled.
        c.pause().saveInstanceState(Bundle()).stop()
        Host.idle()
        // On return the sync finishes: the task has its server id and no fragment tagged "dialog"
        // is left.
        c.start().resume(); Host.idle()
        assertNotNull(UserTask.byClientId(t.clientId)!!.serverId)
        assertNull(c.get().supportFragmentManager.findFragmentByTag("dialog"))
    }

    @Test
    fun refusedRecordsAreListedAndOpenTheirRecord() {
        val main = signIn().get()
        // K3 is refused, so the sync ends with an error.
        val t = task("K3")
        sync(main)
        // The sync shows an error snackbar, and the errors item appears in the drawer.
        assertTrue(Host.texts(main).contains(string(R.string.error_snackbar_message)))
        assertTrue(drawer(main).findItem(R.id.nav_errors).isVisible)
        // The snackbar's action opens the report.
        main.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val report = Host.follow<ReportActivity>(main)
        assertTrue(Host.texts(report).contains("The contract is unknown, closed or not owned"))
        // The first row opens NewTaskActivity for the refused task's local id.
        report.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).performClick()
        val open = shadowOf(report).nextStartedActivity
        assertEquals(NewTaskActivity::class.java.name, open.component!!.className)
        assertEquals(t.id, open.getLongExtra(KEY_ITEM_ID, 0))
    }

    @Test
    fun logOutClearsEverythingAndOpensTheSignIn() {
        val main = signIn().get()
        // A leftover private file, which the log out is expected to remove.
        Host.app.openFileOutput("old.jpg", Context.MODE_PRIVATE).close()
        tap(main, R.id.nav_logout)
        assertEquals(LoginActivity::class.java.name, opened(main))
        assertNull(Preferences.authToken)
        assertNull(Day.byDate(LocalDate.now()))
        // The token, today's day and the private files are all gone.
        assertTrue(FileUtils.privateFiles!!.isEmpty())
    }

    @Test
    fun onlyRecordsMarkedForUploadAreSentAndDeletedOnesLeaveTheServer() {
        val main = signIn().get()
        val kept = task("K1")
        val gone = task("K1")
        sync(main)
        // The already-sent task is marked deleted and flagged again, so the next sync removes it
        // on the server and then locally.
        UserTask.byClientId(gone.clientId)!!.apply { isDeleted = true; needUpload = true }.save()
        // Never flagged, this task is not sent, and after the reload it is not kept either.
        val unmarked = task("K1", needUpload = false)
        sync(main)
        assertNotNull(UserTask.byClientId(kept.clientId))
        assertNull(UserTask.byClientId(gone.clientId))
        assertNull(UserTask.byClientId(unmarked.clientId))
    }

    @Test
    fun refusalsAreMappedByClientIdPerKindAndTheirImagesWait() {
        val main = signIn().get()
        val t = task("K3")
        // An absence on a day other than today, which the server refuses as not editable.
        val a = absence("2026-10-15")
        val e = expense("K3", "a.jpg")
        // Accepted, so its image uploads while the refused expense's image waits.
        expense("K1", "b.jpg")
        sync(main)
        // Each kind keeps exactly one error, keyed by the refused record's clientId.
        assertEquals(listOf(t.clientId, a.clientId, e.clientId), listOf(Preferences.userTaskErrors, Preferences.userAbsenceErrors, Preferences.userExpenseErrors).map { it!!.single().id })
        assertEquals(404, imageOnServer("a.jpg"))
        assertEquals(200, imageOnServer("b.jpg"))

        // the report: a header per kind, the server's message on each row
        tap(main, R.id.nav_errors)
        val report = Host.follow<ReportActivity>(main)
        val list = report.findViewById<RecyclerView>(R.id.recycler)
        val adapter = list.adapter as ReportAdapter
        // Binds a header for each position. With one error per kind, three rows give the three
        // kinds in order: task, absence, expense.
        val headers = (0 until adapter.itemCount).map { adapter.onCreateHeaderViewHolder(list).apply { adapter.onBindHeaderViewHolder(this, it) }.header.text }
        assertEquals(listOf(R.string.error_task, R.string.error_absence, R.string.error_expense).map { string(it) }, headers)
        assertTrue(Host.texts(report).contains("The day is not editable"))

        // mended and sent again: the errors go
        t.apply { contract = "K1" }.save()
        a.apply { date = today }.save()
        e.apply { contract = "K1" }.save()
        sync(main)
        assertFalse(DatabaseHelper.hasErrors())
        assertFalse(drawer(main).findItem(R.id.nav_errors).isVisible)
        // The image that waited is uploaded once its expense is accepted.
        assertEquals(200, imageOnServer("a.jpg"))
    }

    @Test
    fun aStaleTokenIsRenewedAndTheSyncCarriesOn() {
        // after an identity sign-in silently (id token, RSA key); after an e-mail sign-in that
        // remembers the password through onNeedRelogin: the company, a new sign-in, the sync
        for (identity in listOf(true, false)) {
            // The identity round runs without a remembered password and the e-mail round with one.
            Preferences.rememberLogin = !identity
            val main = signIn(identity).get()
            val t = task("K1")
            // A token the server rejects, which forces a renewal during the sync.
            Preferences.authToken = "stale"
            sync(main)
            assertNotEquals("stale", Preferences.authToken)
            assertNotNull(UserTask.byClientId(t.clientId)!!.serverId)
            // Logs out so the next round starts from the sign-in.
            tap(main, R.id.nav_logout)
        }
        // without a remembered password the user signs in anew, and the task waits for that sync
        Preferences.rememberLogin = false
        val main = signIn().get()
        val t = task("K1")
        Preferences.authToken = "stale"
        sync(main)
        // The sync ends on the sign-in screen with the token cleared. The task stays flagged and
        // has no server id.
        assertEquals(LoginActivity::class.java.name, opened(main))
        assertNull(Preferences.authToken)
        assertTrue(UserTask.byClientId(t.clientId)!!.needUpload)
        assertNull(UserTask.byClientId(t.clientId)!!.serverId)
    }

    /**
     * Goes back to the main screen, chooses log out and presses the given dialog button. It
     * returns the screen that opened, or null.
     */
    private fun logOutAnswering(c: ActivityController<MainActivity>, button: Int): String? {
        tap(back(c), R.id.nav_logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        Host.idle()
        return opened(c.get())
    }

    @Test
    fun logOutWithRecordsWaitingAsksAndKeepsWhatTheServerRefused() {
        var c = signIn()
        val dropped = task("K1")
        // The neutral button cancels: no screen opens and the task still waits.
        assertNull(logOutAnswering(c, DialogInterface.BUTTON_NEUTRAL))
        assertTrue(DatabaseHelper.needSync())
        // The negative button logs out and drops the pending task.
        assertEquals(LoginActivity::class.java.name, logOutAnswering(c, DialogInterface.BUTTON_NEGATIVE))
        assertNull(UserTask.byClientId(dropped.clientId))

        c = signIn()
        val sent = task("K1")
        val refused = task("K3")
        // The refused records are kept under a preferences file named after the company and the
        // user.
        val user = Preferences.getCurrentCompany() + Preferences.getCurrentUser()
        // The positive button syncs, then logs out. The refused task's clientId is then found in
        // that file under "tasks".
        assertEquals(LoginActivity::class.java.name, logOutAnswering(c, DialogInterface.BUTTON_POSITIVE))
        assertTrue(Host.app.getSharedPreferences(user, Context.MODE_PRIVATE).getString("tasks", "")!!.contains(refused.clientId!!))
        assertNull(Preferences.authToken)

        signIn()
        // After signing in again, the sent task comes back from the server while the dropped one
        // does not.
        assertNotNull(UserTask.byClientId(sent.clientId))
        assertNull(UserTask.byClientId(dropped.clientId))
    }

    /**
     * A fresh MainActivity, as though the app had been started again.
     */
    private fun restart() = Robolectric.buildActivity(MainActivity::class.java).setup().also { Host.idle() }

    @Test
    fun startUpRemindersFollowTheirThresholds() {
        val elementsToSync = string(R.string.message_nums_to_notify, 5)
        // Signs in, then leaves the screen so that restart creates a new one.
        signIn().pause().stop()
        task("K1")
        // Ten days since the last sync.
        Preferences.dateLastSync = LocalDate.now().minusDays(10).toTSString()
        Preferences.numberElementsToSync = 6
        val dialogs = ShadowDialog.getShownDialogs().size
        // Every threshold is still 0, so this start shows no toast and no new dialog.
        restart().pause().stop() // 0 turns each one off
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        Preferences.daysFromLastSyncToNotify = 7
        Preferences.numberElementsToSyncToNotify = 5
        // 31 days before the month's end is always inside the window, so the close-month dialog
        // appears.
        Preferences.daysBeforeEndMonth = 31
        val c = restart()
        // 10 days is over the 7-day threshold, and the pending records are over the 5-element
        // threshold.
        assertTrue(ShadowToast.showedToast(string(R.string.message_days_to_notify, 7)))
        assertTrue(ShadowToast.showedToast(elementsToSync))
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(string(R.string.notification_message_close_month), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Accepting the close-month dialog runs a sync, which leaves nothing pending.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
        assertFalse(DatabaseHelper.needSync())
        c.pause().stop()

        ShadowToast.reset()
        // With nothing pending, this start shows no elements reminder.
        restart()
        assertFalse(ShadowToast.showedToast(elementsToSync))
    }
}
