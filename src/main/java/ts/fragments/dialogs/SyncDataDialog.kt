/*
 * Runs a blocking sync as a chain of bus-delivered HTTP responses: onCreate starts either the
 * user-data upload or the master-data fetch, and each @Subscribe handler sends the next request.
 * After a save, expense images whose records drew no server error are queued and uploaded one at a
 * time, followed by master data and then calendar data. Server-reported item errors collect in
 * errorsMap and set hadError, and when that flag is set the chain stops after master data with
 * onSyncError. A not-logged-in reply triggers a silent re-login that restarts the chain; other
 * failures show an alert whose OK closes the dialog.
 */
package ts.fragments.dialogs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window

import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.squareup.otto.Subscribe

import ts.App
import ts.R
import ts.httpBus
import ts.Tasks
import ts.activities.LoginActivity
import ts.api.AnagraphicResponse
import ts.api.BaseResponse
import ts.api.CalendarDataResponse
import ts.api.ClientService
import ts.api.LoginResponse
import ts.api.SaveUserDataResponse
import ts.api.SaveUserDataResponseErrorModel
import ts.api.UploadImageResponse
import ts.models.users.UserAbsence
import ts.models.users.UserExpense
import ts.models.users.UserTask
import ts.tools.Preferences
import ts.utils.Auth
import ts.utils.DatabaseHelper
import ts.utils.FileUtils

open class SyncDataDialog : DialogFragment() {

    /**
     * Set by the host; nullable, so each callback is skipped when none was given.
     */
    private var onSyncFinishedListener: OnSyncFinishedListener? = null

    /**
     * Paths of private files, taken from the front by getNextFileToUpload; filled only after a
     * successful save.
     */
    private val imagesToUpload = ArrayList<String>()
    /**
     * Keyed by model class; each entry holds the server's per-item errors from the save, later
     * handed to onSyncError.
     */
    private val errorsMap = mutableMapOf<Class<*>, List<SaveUserDataResponseErrorModel>>()

    private var hadError = false


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireActivity())
                .setView(LayoutInflater.from(activity).inflate(R.layout.dialog_sync, null))
                .create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the dialog's whole life, so a response that comes while the app is away
        // still moves the chain on.
        httpBus.register(this)
        // Local changes are sent first; with nothing pending, the chain starts directly at master
        // data.
        if (DatabaseHelper.needSync()) ClientService.saveUserData()
        else ClientService.getMasterData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so the user can't leave mid-chain; only the handlers' dismiss calls
        // close it.
        dialog?.setCancelable(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        httpBus.unregister(this)
    }

    @Subscribe
    fun onSaveUserDataResponse(response: SaveUserDataResponse) = when {
        !response.hasError() -> {
            // Save errors
            response.info?.apply {
                val corruptedDataPresent = (!userTasks.isNullOrEmpty() || !userAbsences.isNullOrEmpty() || !userExpenses.isNullOrEmpty())
                if (corruptedDataPresent) {
                    // Lists that are present but empty are still stored; hadError is set only when
                    // at least one list has entries.
                    if (userTasks != null) errorsMap[UserTask::class.java] = userTasks!!.toList()
                    if (userExpenses != null) errorsMap[UserExpense::class.java] = userExpenses!!.toList()
                    if (userAbsences != null) errorsMap[UserAbsence::class.java] = userAbsences!!.toList()

                    hadError = true
                }
            }

            // Upload images
            if (UserExpense.needToSync()) {
                val expensesOnSync = UserExpense.toSync()
                val syncErrorsExpense = errorsMap[UserExpense::class.java] ?: listOf()
                expensesOnSync.forEach { userExpense ->
                    if (!userExpense.localImagePath.isNullOrEmpty()) {
                        // An expense whose clientId matches an error id is skipped because its
                        // record was rejected; e.g. errors for ids 3 and 7 leave only the other
                        // expenses' images queued.
                        val errorPresent = syncErrorsExpense.any { serverError -> serverError.id == userExpense.clientId }
                        if (!errorPresent) imagesToUpload.add(userExpense.localImagePath!!)
                    }
                }
                // An empty queue, or no path whose file still exists, yields null and sends the
                // chain straight to master data.
                val imagePath: String? = getNextFileToUpload()
                if (!imagePath.isNullOrEmpty()) ClientService.uploadExpenceImage(imagePath)
                else ClientService.getMasterData()
            } else ClientService.getMasterData()
        }

        response.code == BaseResponse.ERROR_NOT_LOGGED -> {
            executeLogin()
        }

        else -> {
            showError(response.description) {
                dismissAllowingStateLoss()
            }
        }
    }

    @Subscribe
    fun onUploadExpenceImageResponse(response: UploadImageResponse) = when {
        !response.hasError() -> {
            // Each successful upload pulls the next path; after the last one the chain moves on to
            // master data, while a failed upload ends it at the alert.
            val imagePath: String? = getNextFileToUpload()
            if (!imagePath.isNullOrEmpty()) ClientService.uploadExpenceImage(imagePath)
            else ClientService.getMasterData()
        }

        else -> {
            showError(response.description) {
                dismissAllowingStateLoss()
            }
        }
    }

    @Subscribe
    fun onAnagraphicResponse(response: AnagraphicResponse) = when {
        !response.hasError() -> {
            // The hadError check runs only after anagraphics are stored, so master data is saved
            // locally even when the save reported item errors; calendar data is then not fetched.
            Tasks.syncAnagraphics(response.info!!) {
                if (hadError) {
                    onSyncFinishedListener?.onSyncError(errorsMap)
                    dismissAllowingStateLoss()
                } else {
                    ClientService.getCalendarData(
                            minDate = App.instance.minDate,
                            maxDate = App.instance.maxDate
                    )
                }
            }
        }

        response.code == BaseResponse.ERROR_NOT_LOGGED -> {
            executeLogin()
        }

        else -> {
            showError(response.description) {
                dismissAllowingStateLoss()
            }
        }
    }

    @Subscribe
    fun onLoginResponse(response: LoginResponse) = if (!response.hasError()) {
        Preferences.authToken = response.token
        if (DatabaseHelper.needSync()) ClientService.saveUserData()
        else ClientService.getMasterData()
    } else {
        Preferences.authToken = null
        startActivity(
                Intent(App.instance, LoginActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                })
    }

    @Subscribe
    fun onCalendarDataResponse(response: CalendarDataResponse) {
        if (!response.hasError())
            // Last link of the chain: the listener is told first, then image downloading starts
            // with the completed value and the dialog closes.
            Tasks.syncCalendar(response.info!!) { completed ->
                if (onSyncFinishedListener != null) onSyncFinishedListener?.onSyncFinished()
                App.instance.downloadImages(completed)
                dismissAllowingStateLoss()
            }
        else showError(response.description) {
            dismissAllowingStateLoss()
        }
    }

    private fun getNextFileToUpload(): String? {
        // Each path is removed as it is taken, so a path whose file is missing is dropped and the
        // loop tries the next; no path is offered twice.
        while (imagesToUpload.size > 0) {
            val imagePath = imagesToUpload.first()
            imagesToUpload.remove(imagePath)
            val f = FileUtils.getPrivateFile(imagePath)
            if (f?.exists() == true) return imagePath
        }

        return null
    }

    private fun executeLogin() {
        val idToken = Preferences.idToken
        val currentCompany = Preferences.currentCompany
        // Both values are needed to log in again; without either, the dialog closes and the host
        // is asked to handle a new login.
        if (!idToken.isNullOrEmpty() && !currentCompany.isNullOrEmpty()) {
            // Preferences.RSAKey must be set whenever an idToken is stored, or this throws.
            // authData yields the encrypted data first and the encrypted key second.
            val authData = Auth.authData(idToken, Preferences.RSAKey!!)
            ClientService.login(
                    aespwd = authData.second,
                    company = currentCompany,
                    data = authData.first
            )
        } else {
            dismissAllowingStateLoss()
            onSyncFinishedListener?.onNeedRelogin()
        }
    }

    /**
     * Opens a separate alert, falling back to a generic message when message is null; onDismiss
     * runs only when OK is pressed, which the handlers use to close the sync dialog.
     */
    fun showError(message: String?, onDismiss: (() -> Unit)? = null) {
        MaterialAlertDialogBuilder(requireContext())
                .setMessage(message ?: getString(R.string.an_error_has_occurred))
                .setPositiveButton(getString(R.string.ok)) { _, _ ->
                    onDismiss?.invoke()
                }.show()
    }

    fun setOnSyncFinishedListener(onSyncFinishedListener: OnSyncFinishedListener?) {
        this.onSyncFinishedListener = onSyncFinishedListener
    }

    /**
     * onSyncFinished follows stored calendar data, onSyncError passes the collected per-class
     * errors, and onNeedRelogin fires when no stored credentials allow a silent login.
     */
    interface OnSyncFinishedListener {
        fun onSyncFinished()
        fun onSyncError(errorsMap: Map<Class<*>, List<SaveUserDataResponseErrorModel>>)

        fun onNeedRelogin()

    }

}
