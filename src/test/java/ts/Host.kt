package ts

import android.Manifest
import android.app.Activity
import android.app.IntentService
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths
import ts.activities.LoginActivity
import ts.api.ClientService
import ts.databinding.FragmentTeamsystemIdLoginBinding
import ts.utils.Auth
import tsstub.StubServer

/**
 * The host's part that a phone plays under Robolectric: gives the device an ANDROID_ID, grants the
 * permissions a user grants, runs every ClientService request the app starts, runs the main looper
 * and follows the activities the app starts.
 */
object Host {
    const val UDID = "robolectric-udid"
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** The stand-in company server and identity service on a free local port. */
    fun startServer(): StubServer = StubServer.start(0, Paths.get("stubs/server/data.json"))

    fun prepareDevice() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, UDID)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private val onHandleIntent = IntentService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
        .apply { isAccessible = true }

    /**
     * Job 2 as a user runs it: the launcher, the e-mail sign-in form, OK; the server is also set as
     * the identity service. Returns the launcher, whose next started activity is MainActivity.
     */
    fun signIn(server: StubServer, email: String = "mario.rossi@example.com", password: String = "Password1!"): LoginActivity {
        Auth.identityUrl = "http://127.0.0.1:${server.port()}"
        prepareDevice()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val form = FragmentTeamsystemIdLoginBinding.bind(login.supportFragmentManager.fragments.single().requireView())
        form.url.setText("http://127.0.0.1:${server.port()}/")
        form.email.setText(email)
        form.password.setText(password)
        form.ok.performClick()
        idle()
        return login
    }

    /** Runs the main looper and each service request until none is left. */
    fun idle() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(app).nextStartedService ?: break
            onHandleIntent.invoke(Robolectric.buildService(ClientService::class.java, intent).create().get(), intent)
        }
    }

    /** Starts the activity the given one started, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> follow(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** The texts shown on the activity's screen, top to bottom. */
    fun texts(activity: Activity): List<String> = mutableListOf<String>().also { collect(activity.window.decorView, it) }

    private fun collect(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
