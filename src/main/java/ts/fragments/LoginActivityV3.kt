/*
 * Runs a login inside a WebView and returns its result to the caller: onCreate clears cookies,
 * configures the WebView and loads Auth.loginURL(). The WebViewClient watches each navigation, and
 * when a URL's scheme and authority match Auth.REDIRECT it stores that URI in redirect and calls
 * onRedirect. onRedirect checks the state, exchanges the code together with Auth.codeVerifier for
 * a token, and finishes with RESULT_OK and the token details as extras.
 */
package ts.fragments

import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.runBlocking
import ts.R
import ts.activities.BaseActivity
import ts.api.APIService
import ts.api.LoginResponse
import ts.databinding.ActivityWebViewBinding
import ts.tools.Preferences
import ts.utils.Auth

class LoginActivityV3 :
    BaseActivity<ActivityWebViewBinding>(ActivityWebViewBinding::class.java, R.layout.activity_web_view) {

    private var uri: String? = null
    /**
     * Written only by the two shouldOverrideUrlLoading overrides, just before they call
     * onRedirect, which reads it.
     */
    var redirect: Uri? = null
        private set
    private fun onRedirect() {
        val code = redirect?.getQueryParameter("code")
        val state = redirect?.getQueryParameter("state")
        // A state other than Auth.state, or a missing or empty code, makes onRedirect do nothing
        // at all: no dialog appears and the activity stays open.
        if (state == Auth.state && !code.isNullOrEmpty()) {
            // runBlocking holds the WebView callback until the token request and loadToken both
            // return, so the result is set before shouldOverrideUrlLoading returns true.
            runBlocking {
                // The redirect URI is sent as Auth.REDIRECT's string form, together with the code
                // from the query and the stored code verifier.
                val response = APIService.TSId.Connect.token(Auth.REDIRECT.toString(), code, Auth.codeVerifier)
                val token = Auth.loadToken(response)
                // When loadToken yields null, the activity stays open, no result is set and an
                // error is shown.
                if (token != null) {
                    // Only the session token goes into LoginResponse; the id_token, name and email
                    // travel as separate extras.
                    val data = LoginResponse().also { loginResponse ->
                        loginResponse.token = token.session_token
                    }
                    // The extras keys are the LoginResponse class name, "id_token", "name" and
                    // "email".
                    Intent().also { i ->
                        i.putExtra(LoginResponse::class.java.name, data)
                        i.putExtra("id_token", response.id_token)
                        i.putExtra("name", token.name)
                        i.putExtra("email", token.email)
                        setResult(RESULT_OK, i)
                        finish()
                    }
                } else
                    MaterialAlertDialogBuilder(this@LoginActivityV3)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.an_error_has_occurred)
                        .setPositiveButton(R.string.ok, null)
                        .show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //region WebView
        //Clean Cookies
        val cookieManager = CookieManager.getInstance()
        // Passing null means no callback runs once removal completes. flush then writes the cookie
        // store to disk, so the login page starts without a previous session's cookies.
        cookieManager.removeAllCookies(null)
        cookieManager.flush()

        // JavaScript must be enabled for the javascript: URL that onPageFinished loads.
        ui.webView.settings.javaScriptEnabled = true
        ui.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // After each page finishes loading, and only when rememberLogin is set, a script
                // is injected that fills Login_EmailAddress with currentUser, or an empty string.
                // The field is only filled when it exists and is not hidden.
                if (Preferences.rememberLogin)
                    view?.also {
                        it.loadUrl(
                            "javascript:(function() { " +
                                    "  var script = document.createElement('script'); " +
                                    "  script.type = 'text/javascript'; " +
                                    "  script.innerHTML = \"" +
                                    "       var EmailAddress = document.getElementById('Login_EmailAddress');" +
                                    "       if (EmailAddress != undefined && !EmailAddress.hidden)" +
                                    "           EmailAddress.value = '${Preferences.currentUser ?: ""}'; " +
                                    "  \"; " +
                                    "  document.getElementsByTagName('head').item(0).appendChild(script)" +
                                    "})()"
                        )
                    }
                super.onPageFinished(view, url)
                ui.progress.apply {

                    // The progress indicator is hidden on the first page finish and nothing here
                    // shows it again.
                    isIndeterminate = false
                    visibility = View.GONE
                }
            }

            // This is the older String overload; it applies the same redirect match as the
            // WebResourceRequest overload below.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let {
                    Uri.parse(url)?.takeIf {
                        // Only scheme and authority are compared, so any path or query on the
                        // redirect host is intercepted.
                        it.scheme == Auth.REDIRECT.scheme && it.authority == Auth.REDIRECT.authority
                    }?.let {
                        redirect = it
                        onRedirect()
                        // Returning true keeps the WebView from loading the redirect URI itself.
                        return true
                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                request?.url?.takeIf {
                    it.scheme == Auth.REDIRECT.scheme && it.authority == Auth.REDIRECT.authority
                }?.let {
                    redirect = it
                    onRedirect()
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            // Every SSL error cancels the load and shows a dialog. A null error, or an unlisted
            // primary error, falls to the generic invalid-certificate message.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                (when (error?.primaryError) {
                    SslError.SSL_DATE_INVALID -> R.string.ssl_cert_error_date_invalid
                    SslError.SSL_EXPIRED -> R.string.ssl_cert_error_expired
                    SslError.SSL_IDMISMATCH -> R.string.ssl_cert_error_idmismatch
                    SslError.SSL_NOTYETVALID -> R.string.ssl_cert_error_not_yet_valid
                    SslError.SSL_UNTRUSTED -> R.string.ssl_cert_error_untrusted
                    else -> R.string.ssl_cert_error_invalid
                }).also { msg ->
                    handler?.cancel()
                    MaterialAlertDialogBuilder(this@LoginActivityV3)
                        .setTitle(R.string.app_name)
                        .setMessage(msg)
                        .setPositiveButton(R.string.ok, null)
                        .show()
                }
            }
        }

        ui.webView.loadUrl(Auth.loginURL().toString())
        //endregion
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow acts as Back, and super's result is still returned.
        if (item.itemId == android.R.id.home)
            onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
