/*
 * Runs a digest-based login against a server URL the user types. Pressing ok either starts the
 * chain getVersions, tsidFirstAuth, tsidLogin, checkUdid, or jumps straight to tsidLogin once a
 * company is chosen. Each call's reply arrives through httpBus at a @Subscribe handler, which
 * either fires the next call or restores the ok button and hides the progress. Email, password,
 * digest and the chosen company id live in fields between these asynchronous steps.
 */
package ts.fragments

import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import com.squareup.otto.Subscribe

import ts.App
import ts.R
import ts.activities.interfaces.LoginInterface
import ts.api.CheckUdidResponse
import ts.api.ClientService
import ts.api.GetVersionsResponse
import ts.api.TsidLoginResponse
import ts.api.UserCompaniesResponse
import ts.databinding.FragmentTeamsystemIdLoginBinding
import ts.httpBus
import ts.timeStamp
import ts.tools.Preferences
import ts.utils.TSDigest

class TsidLoginFragment : BaseFragment<FragmentTeamsystemIdLoginBinding>(FragmentTeamsystemIdLoginBinding::class.java, R.layout.fragment_teamsystem_id_login) {
    private var email: String? = null
    private var password: String? = null
    /**
     * Digest computed from email and password after the version check, then reused by first auth
     * and by a later login with a spinner-chosen company.
     */
    private var currentDigest: String? = null
    /**
     * Set only by the spinner. While it is null or empty, pressing ok restarts the whole chain;
     * otherwise ok logs in directly.
     */
    private var idCompany: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ui.ok.setOnClickListener {
            val url = ui.url.text.toString().trim()
            if (url.isNotEmpty() && (url.startsWith("https://") || url.startsWith("http://"))) {
                var baseUrl = url
                if (!url.endsWith('/')) baseUrl += "/"

                App.instance.setBaseUrl(baseUrl)
                ui.ok.visibility = View.GONE
                ui.progress.visibility = View.VISIBLE
                email = ui.email.text.toString().trim()
                password = ui.password.text.toString().trim()
                ui.containerSpinner.visibility = View.GONE
                if (idCompany.isNullOrEmpty()) {
                    ClientService.getVersions()
                } else {
                    // Reuses the digest from the first round. The credential fields are disabled
                    // by then, so the digest still matches them.
                    ClientService.tsidLogin(currentDigest!!, idCompany!!)
                }
            } else
                Toast.makeText(activity, R.string.insert_valid_url, Toast.LENGTH_SHORT).show()
        }
        ui.remember.isChecked = Preferences.rememberLogin
        // Prefills the fields only when remembering is on and the last successful login was of
        // this digest-based kind.
        if (ui.remember.isChecked && Preferences.tsidLogin) {
            ui.email.setText(Preferences.currentUser)
            ui.password.setText(Preferences.currentPassword)
            ui.url.setText(Preferences.baseUrl)
        }
        ui.loginOtto.setOnClickListener {
            Preferences.tsidLogin = false
            (context as? LoginInterface)?.showNormalLogin()
        }
    }

    override fun onPause() {
        super.onPause()
        httpBus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // The handlers below only receive responses posted while the fragment is between onResume
        // and onPause.
        httpBus.register(this)
    }

    @Subscribe
    fun onGetVersionsResponse(response: GetVersionsResponse) {
        if (!response.hasError()) {
            // The version check only gates this step; nothing from its reply is read on success.
            currentDigest = TSDigest.getDigest(email!!, password!!)
            ClientService.tsidFirstAuth(currentDigest!!)
        } else {
            if (null != response.description)
                Toast.makeText(activity, response.description, Toast.LENGTH_SHORT).show()
            ui.ok.visibility = View.VISIBLE
            ui.progress.visibility = View.GONE
        }
    }

    @Subscribe
    fun onFirstAuthResponse(response: UserCompaniesResponse) {
        if (!response.hasError()) {
            val companies = response.userCompanies
            if (companies.isNullOrEmpty()) {
                Toast.makeText(activity, R.string.companies_no_user_companies_alert_message, Toast.LENGTH_SHORT).show()
                ui.ok.visibility = View.VISIBLE
                ui.progress.visibility = View.GONE
            } else {
                when {
                    // With exactly one company, logs in at once using its id as a string, and no
                    // spinner is shown.
                    companies.size == 1 -> ClientService.tsidLogin(currentDigest!!, companies.first().id.toString())
                    else -> {
                        // Locks the credentials so the stored digest keeps matching them while the
                        // user picks a company and presses ok again.
                        ui.email.isEnabled = false
                        ui.password.isEnabled = false
                        ui.url.isEnabled = false
                        ui.ok.isEnabled = true
                        ui.containerSpinner.visibility = View.VISIBLE
                        val availableCompanies = ArrayList<UserCompaniesResponse.UserCompany>()
                        // Lists only entries whose enabled is exactly true, so null counts as
                        // disabled. If none qualify, the spinner is empty, idCompany stays null
                        // and ok restarts the chain.
                        for (company in companies)
                            if (company.enabled == true)
                                availableCompanies.add(company)
                        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, availableCompanies)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        ui.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                // Position indexes availableCompanies, the same list that backs
                                // the adapter. The selection also stores the company name and id
                                // in preferences.
                                idCompany = availableCompanies[position].id.toString()
                                Preferences.company = availableCompanies[position].name
                                Preferences.currentCompany = idCompany
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                        }
                        ui.spinner.adapter = adapter
                        Toast.makeText(activity, R.string.companies_list_selectcompany_alert_message, Toast.LENGTH_SHORT).show()
                        ui.ok.visibility = View.VISIBLE
                        ui.progress.visibility = View.GONE
                    }
                }
            }
        } else {
            if (null != response.description)
                Toast.makeText(activity, response.description, Toast.LENGTH_SHORT).show()
            ui.ok.visibility = View.VISIBLE
            ui.progress.visibility = View.GONE
        }
    }

    @Subscribe
    internal fun onLoginResponse(response: TsidLoginResponse) {
        if (!response.hasError()) {
            // Reads the Android device id, which checkUdid validates after the token is stored.
            val udid = Settings.Secure.getString(requireActivity().contentResolver, Settings.Secure.ANDROID_ID)
            val token = response.token
            Preferences.currentUser = email
            // The password and last login time are saved only when remember is checked, but the
            // user is always saved.
            if (ui.remember.isChecked) {
                Preferences.lastLogin = timeStamp()
                Preferences.currentPassword = password
            }
            Preferences.rememberLogin = ui.remember.isChecked
            Preferences.tsidLogin = true
            Preferences.authToken = token
            ClientService.checkUdid(udid)
        } else {
            if (null != response.description)
                Toast.makeText(activity, response.description, Toast.LENGTH_SHORT).show()
            ui.ok.visibility = View.VISIBLE
            ui.progress.visibility = View.GONE
        }
    }

    @Subscribe
    fun onCheckUdidResponse(response: CheckUdidResponse) {
        if (response.result) {
            (context as? LoginInterface)?.let {
                it.startMainActivity(true)
            }
        } else {
            Toast.makeText(activity, R.string.udid_not_valid, Toast.LENGTH_SHORT).show()
            ui.email.isEnabled = true
            ui.password.isEnabled = true
            ui.url.isEnabled = true
            // Clearing the company makes the next ok press run the whole chain again from the
            // version check.
            idCompany = null
            ui.containerSpinner.visibility = View.GONE
            Preferences.authToken = null
            ui.ok.visibility = View.VISIBLE
            ui.progress.visibility = View.GONE
        }
    }
}
