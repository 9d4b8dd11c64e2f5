package ts.activities

import android.content.Intent
import android.os.Bundle
import ts.KEY_FORCE_SYNC
import ts.R
import ts.activities.interfaces.LoginInterface
import ts.databinding.ActivityNewElementBinding
import ts.fragments.LoginFragment
import ts.fragments.TsidLoginFragment
import ts.tools.Preferences
import ts.utils.TSDigest

/**
 * The launcher: hosts the sign-in screen chosen by Preferences.tsidLogin.
 */
class LoginActivity : BaseActivity<ActivityNewElementBinding>(ActivityNewElementBinding::class.java, R.layout.activity_new_element),
        LoginInterface {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The e-mail sign-in digests with the tsid_* strings, so they are read before any login
        TSDigest.init(this)
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame, if (Preferences.tsidLogin) TsidLoginFragment() else LoginFragment()).commit()
    }

    /**
     * Replaced without a back stack entry, so back from the e-mail screen leaves the app.
     */
    override fun showNormalLogin() {
        supportFragmentManager.beginTransaction().replace(R.id.frame, LoginFragment()).commit()
    }

    override fun startMainActivity(forceSync: Boolean) {
        startActivity(Intent(this, MainActivity::class.java).putExtra(KEY_FORCE_SYNC, forceSync))
        // Finished so back from the main screen does not return to sign-in.
        finish()
    }
}
