/*
 * Tests the screens reached from MainActivity's navigation drawer (settings, about and tutorial)
 * and the password recovery web page, each after a fresh sign-in against the local server. The
 * drawer helper runs a drawer item's action, then builds whatever activity that action started,
 * from its recorded intent, and drains pending work. The text helper reads a TextView by id. The
 * recovery test feeds each SSL error kind to the page's WebViewClient and reads the dialog that
 * follows.
 */
package ts

import android.app.Activity
import android.content.Intent
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import me.relex.circleindicator.CircleIndicator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ts.activities.MainActivity
import ts.activities.SettingsActivity
import ts.activities.WebViewActivity
import ts.api.Urls
import ts.tools.Preferences
import tsstub.StubServer

/** Settings, about, tutorial from MainActivity's drawer; the password recovery page. */
@RunWith(RobolectricTestRunner::class)
class InfoJobTest {
    /**
     * Set in signIn before each test; each test gets its own server, ended in stop.
     */
    private lateinit var server: StubServer
    private lateinit var main: MainActivity

    @Before
    fun signIn() {
        server = Host.startServer()
        main = Host.follow(Host.signIn(server))
    }

    @After
    fun stop() = server.stop()

    /** Taps the drawer item and starts the screen it opens, as the system would. */
    @Suppress("UNCHECKED_CAST")
    private fun drawer(id: Int): ActivityController<Activity> {
        // performIdentifierAction runs the item's action as a tap would, without opening the
        // drawer.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        val intent = shadowOf(main).nextStartedActivity
        // Returns the controller rather than the activity, so a test can drive the lifecycle
        // further, as the settings test does.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().also { Host.idle() }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun settingsThresholdDrivesTheStartReminder() {
        val settings = drawer(R.id.nav_preferences)
        // A threshold of 1, saved through the menu's save item, which finishes the screen.
        settings.get().findViewById<EditText>(R.id.elements_to_sync).setText("1")
        shadowOf(settings.get()).clickMenuItem(R.id.action_save)
        assertTrue(settings.get().isFinishing)
        // Ends the settings lifecycle; the threshold must then be in Preferences and be read back
        // by a fresh settings screen.
        settings.pause().stop().destroy()
        assertEquals(1, Preferences.numberElementsToSyncToNotify)
        assertEquals("1", Robolectric.buildActivity(SettingsActivity::class.java).setup().get().text(R.id.elements_to_sync))

        // Two elements to sync against a threshold of 1 make a new MainActivity show the reminder
        // toast with that threshold.
        Preferences.numberElementsToSync = 2
        // Clears earlier toasts, so only the new MainActivity's toast can match.
        ShadowToast.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(ShadowToast.showedToast(main.getString(R.string.message_nums_to_notify, 1)))
    }

    @Test
    fun aboutShowsVersionUserServerAndCompanyWhenStored() {
        val about = drawer(R.id.nav_about).get()
        assertEquals("1.77", about.text(R.id.version))
        assertEquals("mario.rossi@example.com", about.text(R.id.email))
        assertEquals("http://127.0.0.1:${server.port()}/", about.text(R.id.url))
        // With no company stored, the company row is gone.
        assertEquals(View.GONE, about.findViewById<View>(R.id.row_company).visibility)

        // With a company stored, opening about again shows the row and the name.
        Preferences.company = "Rossi Srl"
        val again = drawer(R.id.nav_about).get()
        assertTrue(again.findViewById<View>(R.id.row_company).isShown)
        assertEquals("Rossi Srl", again.text(R.id.company))
    }

    @Test
    fun tutorialPagesIndicatorGoToAppAndClose() {
        val tutorial = drawer(R.id.nav_tutorial).get()
        val titles = tutorial.resources.getStringArray(R.array.tutorial_titles)
        val messages = tutorial.resources.getStringArray(R.array.tutorial_messages)
        val pager = tutorial.findViewById<ViewPager>(R.id.pager)
        // Five pages, one indicator dot each.
        assertEquals(5, tutorial.findViewById<CircleIndicator>(R.id.indicator).childCount)
        for (page in 0..4) {
            pager.currentItem = page
            Host.idle()
            // Titles are format strings filled with the app name. The container is shown on the
            // first four pages and hidden on the last.
            assertEquals(String.format(titles[page], "Timesheet"), tutorial.text(R.id.title))
            assertEquals(messages[page], tutorial.text(R.id.message))
            assertEquals(page < 4, tutorial.findViewById<View>(R.id.container).isShown)
        }
        // Go to app starts MainActivity and finishes the tutorial; close on a fresh tutorial only
        // finishes it.
        tutorial.findViewById<View>(R.id.tutorial_go_to_app).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(tutorial).nextStartedActivity.component!!.className)
        assertTrue(tutorial.isFinishing)

        val closed = drawer(R.id.nav_tutorial).get()
        closed.findViewById<View>(R.id.close).performClick()
        assertTrue(closed.isFinishing)
    }

    @Test
    fun recoveryPageLoadsAndEachSslErrorGetsItsMessage() {
        val page = Robolectric.buildActivity(WebViewActivity::class.java, Intent(main, WebViewActivity::class.java)).setup().get()
        val web = shadowOf(page.findViewById<android.webkit.WebView>(R.id.web_view))
        assertEquals(Urls.PASSWORD_RECOVERY_URL, web.lastLoadedUrl)

        val cert = SslCertificate("app.example", "CA", "2026-01-01", "2027-01-01")
        // Each SSL error kind must show its own message string.
        mapOf(SslError.SSL_NOTYETVALID to R.string.ssl_cert_error_not_yet_valid, SslError.SSL_EXPIRED to R.string.ssl_cert_error_expired,
            SslError.SSL_IDMISMATCH to R.string.ssl_cert_error_idmismatch, SslError.SSL_UNTRUSTED to R.string.ssl_cert_error_untrusted,
            SslError.SSL_DATE_INVALID to R.string.ssl_cert_error_date_invalid, SslError.SSL_INVALID to R.string.ssl_cert_error_invalid
        ).forEach { (kind, message) ->
            var cancelled = false
            // The handler records cancel, so the test can check that each error kind aborts the
            // load.
            val handler = object : SslErrorHandler() { override fun cancel() { cancelled = true } }
            web.webViewClient.onReceivedSslError(null, handler, SslError(kind, cert, Urls.PASSWORD_RECOVERY_URL))
            Host.idle()
            val dialog = ShadowDialog.getLatestDialog()
            // android.R.id.message is where an AlertDialog puts its message text.
            assertEquals(page.getString(message), dialog.findViewById<TextView>(android.R.id.message).text.toString())
            assertTrue(cancelled)
            dialog.dismiss()
        }
        // The page stays open after all six errors.
        assertFalse(page.isFinishing)
    }
}
