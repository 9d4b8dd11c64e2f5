/*
 * Runs the sign-in to a company server as a chain of steps, each started by the response to the
 * previous one. OK checks the URL and opens LoginActivityV3, and its result triggers the
 * public-key request. The key turns the id token into authData for the company list. A single
 * company, or a second OK on the picked one, starts the login, whose token is stored in
 * Preferences before the device id is checked. Responses reach the @Subscribe methods over httpBus
 * only between onStart and onStop. The fields are filled in that order, so each step relies on the
 * earlier ones.
 */
package ts.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import com.squareup.otto.Subscribe

import ts.App
import ts.R
import ts.activities.interfaces.LoginInterface
import ts.api.CheckUdidResponse
import ts.api.ClientService
import ts.api.GetTsxPublicKeyResponse
import ts.api.LoginResponse
import ts.api.UserCompaniesResponse
import ts.databinding.FragmentLoginBinding
import ts.httpBus
import ts.timeStamp
import ts.tools.Preferences
import ts.utils.Auth

/**
 * Sign-in through the identity service: LoginActivityV3 returns the id token, which is sent to the
 * company server encrypted with the server's public key.
 */
class LoginFragment : BaseFragment<FragmentLoginBinding>(FragmentLoginBinding::class.java, R.layout.fragment_login) {
    /**
     * Set from the sign-in result; onGetTsxPublicKeyResponse needs idToken to be non-null.
     */
    private var idToken: String? = null
    private var email: String? = null
    private var key: String? = null
    // (data, aespwd) built once from the id token and reused for the companies and the login
    private var authData: Pair<String, String>? = null
    private var idCompany: String? = null
    private var companyName: String? = null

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
                // With the company list on screen OK signs in to the chosen company
                val company = (ui.spinner.selectedItem as? UserCompaniesResponse.UserCompany)
                    ?.takeIf { ui.containerSpinner.visibility == View.VISIBLE }
                ui.containerSpinner.visibility = View.GONE
                // A null company means the list is hidden or nothing is selected, so sign-in
                // starts over. With a company, login reuses the authData built for the list.
                if (company == null) {
                    @Suppress("DEPRECATION")
                    startActivityForResult(Intent(activity, LoginActivityV3::class.java), REQUEST_LOGIN)
                } else
                    login(company)
            } else
                Toast.makeText(activity, R.string.insert_valid_url, Toast.LENGTH_SHORT).show()
        }
        ui.remember.isChecked = Preferences.rememberLogin
        if (ui.remember.isChecked)
            ui.url.setText(Preferences.baseUrl)
    }

    // Registered from onStart, since the sign-in result arrives before onResume
    override fun onStop() {
        super.onStop()
        httpBus.unregister(this)
    }

    override fun onStart() {
        super.onStart()
        httpBus.register(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, or one without data, gives the OK button back.
        if (requestCode != REQUEST_LOGIN) return
        if (resultCode == Activity.RESULT_OK && data != null) {
            idToken = data.getStringExtra("id_token")
            email = data.getStringExtra("email")
            ClientService.getTsxPublicKey()
        } else
            stopProgress()
    }

    @Subscribe
    fun onGetTsxPublicKeyResponse(response: GetTsxPublicKeyResponse) {
        // An empty or missing key counts as a failure even without an error. description may then
        // be null, in which case no toast shows.
        if (!response.hasError() && !response.key.isNullOrEmpty()) {
            key = response.key
            authData = Auth.authData(idToken!!, key!!)
            // Pair.first is data and second is aespwd. checkUserCompanies takes them in that
            // order, while login takes aespwd first.
            ClientService.checkUserCompanies(authData!!.first, authData!!.second)
        } else
            stopProgress(response.description)
    }

    @Subscribe
    fun onUserCompaniesResponse(response: UserCompaniesResponse) {
        if (!response.hasError()) {
            val companies = response.userCompanies
            if (companies.isNullOrEmpty()) {
                Toast.makeText(activity, R.string.companies_no_user_companies_alert_message, Toast.LENGTH_SHORT).show()
                stopProgress()
            } else if (companies.size == 1) {
                login(companies.first())
            } else {
                // The URL is locked so the second OK signs in on the same server; a refused device
                // id unlocks it.
                ui.url.isEnabled = false
                ui.containerSpinner.visibility = View.VISIBLE
                val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, companies.filter { it.enabled == true })
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                ui.spinner.adapter = adapter
                Toast.makeText(activity, R.string.companies_list_selectcompany_alert_message, Toast.LENGTH_SHORT).show()
                stopProgress()
            }
        } else
            stopProgress(response.description)
    }

    @Subscribe
    fun onLoginResponse(response: LoginResponse) {
        if (!response.hasError()) {
            // The ANDROID_ID is read before the session is stored and is sent to checkUdid
            // afterwards.
            val udid = Settings.Secure.getString(requireActivity().contentResolver, Settings.Secure.ANDROID_ID)
            Preferences.authToken = response.token
            Preferences.idToken = idToken
            Preferences.RSAKey = key
            Preferences.currentUser = email
            Preferences.currentCompany = idCompany
            Preferences.company = companyName
            // lastLogin is stamped only when remembering, while rememberLogin is saved either way.
            if (ui.remember.isChecked)
                Preferences.lastLogin = timeStamp()
            Preferences.rememberLogin = ui.remember.isChecked
            Preferences.tsidLogin = false
            ClientService.checkUdid(udid)
        } else
            stopProgress(response.description)
    }

    @Subscribe
    fun onCheckUdidResponse(response: CheckUdidResponse) {
        // Without a LoginInterface host nothing more happens here and the progress stays shown.
        if (response.result) {
            (context as? LoginInterface)?.startMainActivity(true)
        } else {
            Toast.makeText(activity, R.string.udid_not_valid, Toast.LENGTH_SHORT).show()
            ui.url.isEnabled = true
            ui.containerSpinner.visibility = View.GONE
            // Only the auth token is cleared; the other values written in onLoginResponse stay
            // stored.
            Preferences.authToken = null
            stopProgress()
        }
    }

    private fun login(company: UserCompaniesResponse.UserCompany) {
        idCompany = company.id.toString()
        companyName = company.name
        // authData exists here because a company can only appear after the key response has built
        // it.
        ClientService.login(authData!!.second, idCompany!!, authData!!.first)
    }

    /**
     * Shows the server's message, when there is one, and gives the OK button back.
     */
    private fun stopProgress(description: String? = null) {
        if (null != description)
            Toast.makeText(activity, description, Toast.LENGTH_SHORT).show()
        ui.ok.visibility = View.VISIBLE
        ui.progress.visibility = View.GONE
    }

    companion object {
        /**
         * Ties onActivityResult to the LoginActivityV3 launch.
         */
        private const val REQUEST_LOGIN = 1
    }
}
