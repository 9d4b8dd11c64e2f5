package ts

import android.Manifest
import android.app.Activity
import android.app.IntentService
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.squareup.otto.Bus
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.awt.image.BufferedImage
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.file.Paths
import javax.imageio.ImageIO
import ts.activities.LoginActivity
import ts.api.ClientService
import ts.databinding.FragmentLoginBinding
import ts.databinding.FragmentTeamsystemIdLoginBinding
import ts.fragments.LoginActivityV3
import ts.tools.Preferences
import ts.utils.Auth
import ts.utils.FileUtils
import tsstub.StubServer

/**
 * The host's part that a phone plays under Robolectric: gives the device an ANDROID_ID, grants the
 * permissions a user grants, runs every ClientService request the app starts, runs the main looper
 * and follows the activities the app starts.
 */
object Host {
    /**
     * The ANDROID_ID prepareDevice gives the device. LoginTest replaces it to act as a phone the
     * server knows.
     */
    const val UDID = "robolectric-udid"
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** The stand-in company server and identity service on a free local port. */
    fun startServer(): StubServer = StubServer.start(0, Paths.get("stubs/server/data.json"))

    fun prepareDevice() {
        // Robolectric keeps statics from earlier tests; a new app process starts with an empty bus
        for (name in listOf("handlersByType", "producersByType"))
            (Bus::class.java.getDeclaredField(name).apply { isAccessible = true }.get(httpBus) as MutableMap<*, *>).clear()
        // and without the picture folder FileUtils found in an earlier test's files
        FileUtils::class.java.getDeclaredField("ottoDir").apply { isAccessible = true }.set(null, null)
        // Written to the secure settings, where the app reads the device id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, UDID)
        // Granted up front, so no permission request stops the screens under test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The manifest's providers start with the app on a phone; Picasso.get() needs its own
        Robolectric.setupContentProvider(PicassoProvider::class.java, "ts.timesheet.com.squareup.picasso")
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // With the static path cache cleared above, this provider reads its paths from this test's
        // app. The authority must match the one the app asks FileProvider for.
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(ProviderInfo().apply { authority = "ts.timesheet.ts.tools.provider"; grantUriPermissions = true })
        // A camera app takes the capture intent
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
    }

    /**
     * onHandleIntent is protected. Calling it directly runs each request on the test thread, in
     * start order.
     */
    private val onHandleIntent = IntentService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
        .apply { isAccessible = true }

    /**
     * The e-mail sign-in as a user runs it: the launcher, the sign-in form, OK; the server is also
     * set as the identity service. Returns the launcher, whose next started activity is MainActivity.
     */
    fun signIn(server: StubServer, email: String = "mario.rossi@example.com", password: String = "Password1!"): LoginActivity {
        Auth.identityUrl = "http://127.0.0.1:${server.port()}"
        prepareDevice()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The email sign-in form is the launcher's single fragment while Preferences.tsidLogin
        // holds.
        val form = FragmentTeamsystemIdLoginBinding.bind(login.supportFragmentManager.fragments.single().requireView())
        form.url.setText("http://127.0.0.1:${server.port()}/")
        form.email.setText(email)
        form.password.setText(password)
        form.ok.performClick()
        idle()
        return login
    }

    /**
     * The identity sign-in as a user runs it on the device as it is, up to the company list or the
     * login: the identity sign-in form, OK, the identity page, its redirect, the result back to
     * LoginFragment.
     * With [otherStateFirst] a redirect with another state comes first, and the page stays open.
     */
    fun identitySignIn(server: StubServer, email: String = "mario.rossi@example.com", password: String = "Password1!",
                       otherStateFirst: Boolean = false): LoginActivity {
        Auth.identityUrl = "http://127.0.0.1:${server.port()}"
        // False makes the launcher show LoginFragment instead of the email form.
        Preferences.tsidLogin = false
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val form = FragmentLoginBinding.bind(login.supportFragmentManager.fragments.single().requireView())
        form.url.setText("http://127.0.0.1:${server.port()}/")
        form.ok.performClick()
        idle()
        val v3 = Robolectric.buildActivity(LoginActivityV3::class.java, shadowOf(login).nextStartedActivity).setup().get()
        val web = v3.findViewById<WebView>(R.id.web_view)
        // lastLoadedUrl is the identity page the v3 screen loaded; its query carries the state.
        val redirect = submitIdentityForm(shadowOf(web).lastLoadedUrl, email, password)
        if (otherStateFirst) {
            // The app's client takes the redirect but, with a foreign state, must not finish the
            // screen.
            assertTrue(redirect(web, redirect.replace(Regex("state=[^&]*"), "state=other")))
            assertFalse(v3.isFinishing)
        }
        assertTrue(redirect(web, redirect))
        assertTrue(v3.isFinishing)
        result(login, v3)
        return login
    }

    /**
     * The identity page shown at [page] filled in and sent by its user: posts the page's form (its
     * hidden fields are the page's query) and returns the address the service redirects to.
     */
    fun submitIdentityForm(page: String, email: String, password: String): String {
        // The form is posted to the page's address without its query; the query becomes the body's
        // hidden fields.
        val c = URL(page.substringBefore('?')).openConnection() as HttpURLConnection
        // The redirect is not followed, so its Location header can be read. It is null when the
        // service answers without one.
        c.instanceFollowRedirects = false
        c.doOutput = true
        c.outputStream.use {
            // The query is already encoded; only the e-mail and password are URL-encoded here.
            it.write("${Uri.parse(page).encodedQuery}&EmailAddress=${URLEncoder.encode(email, "UTF-8")}&Password=${URLEncoder.encode(password, "UTF-8")}".toByteArray())
        }
        return c.getHeaderField("Location").also { c.disconnect() }
    }

    /** A WebView meeting a redirect to [url]: asks its client whether the app takes it, as the WebView does. */
    fun redirect(web: WebView, url: String): Boolean = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    /** Runs the main looper and each service request until none is left. */
    fun idle() {
        // Running the looper can start requests and a request can post work back, so both
        // alternate until a looper run leaves no started service.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(app).nextStartedService ?: break
            // A new ClientService for each request, created as the system would before handling
            // the intent.
            onHandleIntent.invoke(Robolectric.buildService(ClientService::class.java, intent).create().get(), intent)
        }
    }

    /** Starts the activity the given one started, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> follow(from: Activity): T {
        // nextStartedActivity consumes the intent; a second follow from the same activity needs a
        // new start.
        val intent = shadowOf(from).nextStartedActivity
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** Gives the finished [child]'s result to [parent], which started it for a result. */
    fun result(parent: Activity, child: Activity) {
        // The child's own intent is the request the parent started it with, so the parent can
        // match the result to its request.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    /** The camera app answering [from]'s capture request: a small JPEG written to EXTRA_OUTPUT, then RESULT_OK. */
    fun takePhoto(from: Activity) {
        // Consumes the capture request; the Uri in EXTRA_OUTPUT is where the app expects the
        // photo.
        val request = shadowOf(from).nextStartedActivityForResult.intent
        val uri = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Through the descriptor: closing Robolectric's ParcelFileDescriptor needs java.io opened to it
        FileOutputStream(app.contentResolver.openFileDescriptor(uri, "w")!!.fileDescriptor).use {
            ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", it)
        }
        // No result data: with EXTRA_OUTPUT the app reads the photo from the file written above.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, null)
        idle()
    }

    /** The phone's media store taking a copy of a photo; for @Config(shadows = [Host.MediaStoreImages::class]). */
    @Implements(MediaStore.Images.Media::class)
    class MediaStoreImages {
        companion object {
            /**
             * Replaces the static insertImage and always answers the same content Uri.
             */
            @Implementation @JvmStatic
            fun insertImage(cr: ContentResolver, path: String, name: String, description: String?) = "content://media/external/images/media/1"
        }
    }

    /** The texts shown on the activity's screen, top to bottom. */
    fun texts(activity: Activity): List<String> = mutableListOf<String>().also { collect(activity.window.decorView, it) }

    private fun collect(view: View, out: MutableList<String>) {
        // Views not shown are skipped with their children, and blank texts are dropped.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
