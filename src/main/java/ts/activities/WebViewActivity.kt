/*
 * Opens the password recovery page in a WebView with JavaScript enabled and hides the progress
 * indicator once a page finishes loading. On an SSL error the load is cancelled and a dialog
 * explains the certificate problem. The action bar's home button acts as back.
 */
package ts.activities

import android.net.http.SslError
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ts.R
import ts.api.Urls
import ts.databinding.ActivityWebViewBinding

class WebViewActivity : BaseActivity<ActivityWebViewBinding>(ActivityWebViewBinding::class.java, R.layout.activity_web_view) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ui.webView.settings.javaScriptEnabled = true
        ui.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                ui.progress.isIndeterminate = false
                ui.progress.visibility = View.GONE
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // A null error or an unlisted code falls through to the generic
                // invalid-certificate message.
                val messageId = when (error?.primaryError) {
                    SslError.SSL_NOTYETVALID -> R.string.ssl_cert_error_not_yet_valid
                    SslError.SSL_EXPIRED -> R.string.ssl_cert_error_expired
                    SslError.SSL_IDMISMATCH -> R.string.ssl_cert_error_idmismatch
                    SslError.SSL_UNTRUSTED -> R.string.ssl_cert_error_untrusted
                    SslError.SSL_DATE_INVALID -> R.string.ssl_cert_error_date_invalid
                    else -> R.string.ssl_cert_error_invalid
                }
                // Cancelling tells the WebView not to continue with the failed certificate; the
                // dialog only informs, and its OK button has no action.
                handler?.cancel()
                MaterialAlertDialogBuilder(this@WebViewActivity)
                        .setTitle(R.string.app_name)
                        .setMessage(messageId)
                        .setPositiveButton(R.string.ok, null)
                        .show()
            }
        }
        ui.webView.loadUrl(Urls.PASSWORD_RECOVERY_URL)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow behaves like back; the superclass is still called and its result
            // returned.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
