/*
 * Opens each screen named in the list through Robolectric with its intent and extras. It then
 * asserts that the listed view ids are present and shown, looking each id up by name through
 * reflection on R.id. A day marked editable and a task for today give the date-based screens and
 * the edit form something to load. Each screen is paused, stopped and destroyed before the next
 * one opens.
 */
package ts

import android.app.Activity
import android.content.Intent
import android.view.View
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.LocalDateTime
import ts.activities.*
import ts.fragments.LoginActivityV3
import ts.models.Day
import ts.models.users.UserTask
import ts.tools.Preferences

/** Every screen of the manifest opens from its intent, with its extras, and shows its main views. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    fun everyScreenOpensWithItsMainViews() {
        val today = LocalDate.now()
        // An editable day for today, so the date screens have a day to show.
        Day().apply { date = today.toTSString(); isEditable = true; save() }
        // Its id is passed to NewTaskActivity as the item to edit.
        val task = UserTask().apply { date = today.toTSString(); duration = 60; notes = "Analisi"; save() }
        // A server and a past sync, so MainActivity starts no sync.
        Host.prepareDevice()
        // Points the base URL at a local port where no server listens, so any request fails fast.
        App.instance.setBaseUrl("http://127.0.0.1:1/")
        // Marks the last sync as now, as the comment above explains.
        Preferences.setDateLastSync(LocalDateTime.now().toTSString())
        // R.id's class, whose static fields are read by name below.
        val r = R.id::class.java
        fun open(screen: Class<out Activity>) = Intent(Host.app, screen)
        // Each intent is paired with the view ids its screen must show. The date screens get
        // KEY_DATE, and the full-screen image gets a file name.
        val screens = listOf(
            open(LoginActivity::class.java) to listOf("url", "email", "password", "ok"),
            open(MainActivity::class.java) to listOf("toolbar", "tab", "pager", "drawer_layout"),
            open(AboutActivity::class.java) to listOf("version", "email", "url"),
            open(NewAbsenceActivity::class.java).putExtra(KEY_DATE, today) to listOf("date", "type", "duration", "notes"),
            open(NewExpenseActivity::class.java).putExtra(KEY_DATE, today) to listOf("date", "customer", "contract", "type", "amount", "photo"),
            open(NewTaskActivity::class.java).putExtra(KEY_DATE, today).putExtra(KEY_ITEM_ID, task.id) to listOf("date", "customer", "contract", "task", "duration", "notes"),
            open(TutorialActivity::class.java) to listOf("pager", "indicator", "title", "message", "close", "tutorial_video"),
            open(WebViewActivity::class.java) to listOf("web_view", "progress"),
            open(LoginActivityV3::class.java) to listOf("web_view", "progress"),
            open(DetailActivity::class.java).putExtra(KEY_DATE, today) to listOf("header_details_ring_view", "worked", "expense", "tab", "add_task"),
            open(ReportActivity::class.java) to listOf("recycler"),
            open(SettingsActivity::class.java) to listOf("days_from_last_sync", "elements_to_sync", "days_before_end_month", "days_after_end_month"),
            open(FullScreenImageActivity::class.java).putExtra(KEY_IMAGE_URL, "photo.jpg") to listOf("image")
        )
        for ((intent, ids) in screens) {
            // The activity class is rebuilt from the intent's component. setup runs it through
            // create, start and resume, so its views are laid out.
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            Host.idle()
            val activity = screen.get()
            // The message names the screen and the id. A missing view gives null and fails, as
            // does a hidden one.
            for (id in ids) assertTrue("${activity.javaClass.simpleName} $id", activity.findViewById<View>(r.getField(id).getInt(null))?.isShown == true)
            // Closed again, so no screen stays registered on the app's event bus
            screen.pause().stop().destroy()
        }
    }
}
