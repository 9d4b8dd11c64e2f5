/*
 * Tests the login flow against the local server: which sign-in form LoginActivity shows, the
 * e-mail sign-in, the identity sign-in through its web page, the choice among several companies,
 * and the error messages. Before each test, the identity address is pointed at the server and the
 * device is prepared. start builds a fresh LoginActivity, and submit fills the e-mail form,
 * presses OK and drains the looper and service requests, so the server's answer has been handled.
 * Results are read from the next started activity, the latest toast and the stored Preferences.
 */
package ts

import android.app.Activity
import android.provider.Settings
import android.view.View
import android.widget.Spinner
import androidx.test.platform.app.InstrumentationRegistry
import com.squareup.otto.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ts.activities.LoginActivity
import ts.activities.MainActivity
import ts.api.ClientService
import ts.api.LoginResponse
import ts.databinding.FragmentTeamsystemIdLoginBinding
import ts.fragments.LoginFragment
import ts.fragments.TsidLoginFragment
import ts.tools.Preferences
import ts.utils.Auth

/** The start and both sign-ins, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = Host.startServer()
    /**
     * A getter, so the address carries the port the server actually got.
     */
    private val url get() = "http://127.0.0.1:${server.port()}"

    @Before
    fun device() {
        // The identity address must point at this server before any sign-in runs.
        Auth.identityUrl = url
        Host.prepareDevice()
    }

    @After
    fun stop() = server.stop()

    private fun start() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    /**
     * The e-mail form is the activity's only fragment; single throws if there is any other count
     * of fragments.
     */
    private fun LoginActivity.form() = FragmentTeamsystemIdLoginBinding.bind(supportFragmentManager.fragments.single().requireView())
    private fun LoginActivity.submit(email: String, password: String, address: String = url) = form().run {
        this.url.setText(address)
        this.email.setText(email)
        this.password.setText(password)
        // Host.idle after OK runs the ClientService requests the form starts, so the server's
        // answer is handled before the caller checks the outcome.
        ok.performClick()
        Host.idle()
    }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun string(id: Int) = Host.app.getString(id)

    private fun assertOpensMain(login: Activity) {
        val main = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Main must be asked to force a sync after each sign-in.
        assertTrue(main.getBooleanExtra(KEY_FORCE_SYNC, false))
    }

    @Test
    fun startShowsTheEmailSignInThenTheChosenOne() {
        val login = start()
        assertTrue(login.supportFragmentManager.fragments.single() is TsidLoginFragment)
        // The other sign-in button swaps the single fragment for LoginFragment, and a new
        // LoginActivity then starts with it too.
        login.form().loginOtto.performClick()
        Host.idle()
        assertTrue(login.supportFragmentManager.fragments.single() is LoginFragment)
        assertTrue(start().supportFragmentManager.fragments.single() is LoginFragment)
        // startMainActivity(true) opens Main with the force sync flag and finishes the login.
        login.startMainActivity(true)
        assertOpensMain(login)
        assertTrue(login.isFinishing)
    }

    @Test
    fun emailSignInStoresTheTokenAndOpensMain() {
        val login = Host.signIn(server)
        assertOpensMain(login)
        assertFalse(Preferences.authToken.isNullOrEmpty())
        assertTrue(Preferences.tsidLogin)
    }

    @Test
    fun identitySignInIgnoresAnotherStateAndOpensMain() {
        // otherStateFirst sends a redirect with another state first; it must be ignored, and the
        // page stays open until the right one comes.
        val login = Host.identitySignIn(server, otherStateFirst = true)
        assertOpensMain(login)
        assertFalse(Preferences.authToken.isNullOrEmpty())
        // The identity sign-in stores a PEM public key, the user and company id 1.
        assertTrue(Preferences.RSAKey!!.startsWith("-----BEGIN PUBLIC KEY-----"))
        assertEquals("mario.rossi@example.com", Preferences.currentUser)
        assertEquals("1", Preferences.currentCompany)
    }

    @Test
    fun theStoredIdTokenAndKeyBuildAuthDataTheServerSignsIn() {
        Host.identitySignIn(server)
        val answers = mutableListOf<LoginResponse>()
        // An object with an Otto @Subscribe method receives the LoginResponse posted on httpBus;
        // it is unregistered before the asserts, so it does not outlive the test.
        val listener = object {
            @Subscribe fun onLogin(response: LoginResponse) { answers += response }
        }
        httpBus.register(listener)
        // the silent sign-in after a 401 builds authData again from what the identity sign-in stored
        val (data, aespwd) = Auth.authData(Preferences.idToken!!, Preferences.RSAKey!!)
        // The login is queued as a service request, which Host.idle runs.
        ClientService.login(aespwd, Preferences.currentCompany!!, data)
        Host.idle()
        httpBus.unregister(listener)
        // single also checks that exactly one response arrived.
        assertFalse(answers.single().hasError())
        assertFalse(answers.single().token.isNullOrEmpty())
    }

    @Test
    fun severalCompaniesListTheEnabledOnesAndOkSignsInToTheChosenOne() {
        val email = Host.signIn(server, "anna.bianchi@example.com", "Segreta2!")
        // on Anna's own phone, whose udid the server knows
        Settings.Secure.putString(Host.app.contentResolver, Settings.Secure.ANDROID_ID, "b2c3d4e5f6071829")
        chooseTheSecond(email)
        // the finished screen goes, as the system ends it
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(email); callActivityOnStop(email); callActivityOnDestroy(email) }
        chooseTheSecond(Host.identitySignIn(server, "anna.bianchi@example.com", "Segreta2!"))
    }

    private fun chooseTheSecond(login: LoginActivity) {
        val spinner = login.findViewById<Spinner>(R.id.spinner)
        // Only the enabled companies are listed, in this order.
        assertEquals(listOf("Acme Srl", "Beta Spa"), (0 until spinner.count).map { spinner.getItemAtPosition(it).toString() })
        // the spinner's own selection, not Robolectric's shortcut that reports no selected view
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        spinner.setSelection(1)
        // The property is set only around this call, so later spinners use Robolectric's default.
        System.clearProperty("robolectric.useRealSpinnerSelection")
        Host.idle()
        // OK signs in to the chosen company, whose id is 2.
        login.findViewById<View>(R.id.ok).performClick()
        Host.idle()
        assertOpensMain(login)
        assertEquals("2", Preferences.currentCompany)
    }

    @Test
    fun emailSignInErrorsShowTheirMessageAndGiveTheFormBack() {
        val login = start()
        // An empty address and a non-http scheme both give the invalid address toast.
        for (bad in listOf("", "ftp://127.0.0.1/")) {
            login.submit("mario.rossi@example.com", "Password1!", bad)
            assertEquals(string(R.string.insert_valid_url), toast())
        }
        login.submit("mario.rossi@example.com", "wrong")
        assertEquals("Wrong e-mail or password", toast())
        // After a failed sign-in, the OK button is visible again.
        assertEquals(View.VISIBLE, login.form().ok.visibility)

        login.submit("luca.verdi@example.com", "Password3!")
        // A user with no companies gets the no companies message.
        assertEquals(string(R.string.companies_no_user_companies_alert_message), toast())

        // Anna on a phone the server does not know
        login.submit("anna.bianchi@example.com", "Segreta2!")
        // The first submit lists the companies, and OK then signs in with Host's default device
        // id, which the server rejects.
        login.form().ok.performClick()
        Host.idle()
        assertEquals(string(R.string.udid_not_valid), toast())
        // After the rejection, no token is stored, the form is editable, the company list is
        // hidden and no activity has been started.
        assertNull(Preferences.authToken)
        assertTrue(login.form().email.isEnabled)
        assertEquals(View.GONE, login.form().containerSpinner.visibility)
        assertNull(shadowOf(login).nextStartedActivity)
        // OK starts over, up to the company list
        login.form().ok.performClick()
        Host.idle()
        assertEquals(View.VISIBLE, login.form().containerSpinner.visibility)
    }
}
