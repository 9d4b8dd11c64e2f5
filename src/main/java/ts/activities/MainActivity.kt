package ts.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayoutMediator
import com.squareup.otto.Subscribe
import com.squareup.timessquare.FunctionModes
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import ts.R
import ts.adapters.MainPagerAdapter
import ts.api.ClientService
import ts.api.SaveUserDataResponseErrorModel
import ts.api.TsidLoginResponse
import ts.api.UserCompaniesResponse
import ts.databinding.ActivityMainBinding
import ts.fragments.dialogs.SyncDataDialog
import ts.httpBus
import ts.models.users.UserAbsence
import ts.models.users.UserExpense
import ts.models.users.UserTask
import ts.tools.Preferences
import ts.tools.putList
import ts.toTSDate
import ts.toTSString
import ts.utils.DatabaseHelper
import ts.utils.FileUtils
import ts.utils.FunctionModeUtils
import ts.utils.TSDigest
import ts.App
import ts.WRITE_PERMISSION_REQUEST

class MainActivity : BaseActivity<ActivityMainBinding>(ActivityMainBinding::class.java, R.layout.activity_main),
    CalendarListInterface,
    NavigationView.OnNavigationItemSelectedListener {
    private var syncPending = false
    private var forceSyncPending = false

    private var isLogout = false
    private var snackbar: Snackbar? = null
    private lateinit var adapter: MainPagerAdapter
    private var mediator: TabLayoutMediator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(ui.toolbar)
        val currentDate = LocalDate.now()
        checkDateLastSync(currentDate)
        checkActivitesToSync()
        checkDaysBeforeEndMonth(currentDate)
        checkDaysAfterEndMonth(currentDate)
        ui.fab.setOnClickListener { adapter.showToday() }
        if (FunctionModeUtils.getEnabledFunctions().getType() == FunctionModes.Type.UE || FunctionModeUtils.getEnabledFunctions().getType() == FunctionModes.Type.UA_UE) {
            ui.fab.background = ContextCompat.getDrawable(this, R.drawable.today_grey)
        } else {
            ui.fab.background = ContextCompat.getDrawable(this, R.drawable.today_drawable)
        }
        ui.fab.visibility = View.INVISIBLE

        ui.fabNumberDay.text = currentDate.dayOfMonth.toString()
        ui.fabTextDay.text = currentDate.format(DateTimeFormatter.ofPattern("MMM"))
        val toggle = ActionBarDrawerToggle(
            this,
            ui.drawerLayout,
            ui.toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        ui.drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        ui.navView.setNavigationItemSelectedListener(this)

        adapter = MainPagerAdapter(supportFragmentManager, lifecycle)
        ui.pager.adapter = adapter
        mediator = TabLayoutMediator(ui.tab, ui.pager, { tab, position ->
            tab.setIcon(ContextCompat.getDrawable(this, adapter.getIcon(position)))
        }).apply { attach() }

        if (intent.getBooleanExtra("FORCE_SYNC", false) || Preferences.getDateLastSync().isNullOrEmpty()) {
            forceSync()
        }
    }

    fun forceSync() {
        forceSyncPending = true
        checkWritePermissions()
    }

    override fun onBackPressed() {
        if (ui.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            ui.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        menu.findItem(R.id.action_sync)?.let {
            if (DatabaseHelper.needSync()) {
                it.setIcon(R.drawable.ic_sync_badge)
                syncPending = true
            } else {
                it.setIcon(R.drawable.ic_sync)
                syncPending = false
            }
        }
        return true
    }

    private fun updateNavMenu() {
        ui.navView.menu.findItem(R.id.nav_errors).isVisible = DatabaseHelper.hasErrors()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            R.id.action_sync -> {
                syncPending = true
                checkWritePermissions()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun sync() {
        snackbar?.dismiss()
        val syncDialog = SyncDataDialog()
        syncDialog.setOnSyncFinishedListener(object : SyncDataDialog.OnSyncFinishedListener {
            override fun onSyncFinished() {
                Preferences.setDateLastSync(LocalDateTime.now().toTSString())
                Preferences.numberElementsToSync = 0
                if (isLogout) {
                    deleteDataAndClose()
                } else {
                    DatabaseHelper.setErrorRecords(mutableMapOf(
                        UserTask::class.java to emptyList(),
                        UserExpense::class.java to emptyList(),
                        UserAbsence::class.java to emptyList()
                    ))
                    adapter = MainPagerAdapter(supportFragmentManager, lifecycle)
                    ui.pager.adapter = adapter
                    // The old mediator's pager and tab listeners go with it
                    mediator?.detach()
                    mediator = TabLayoutMediator(ui.tab, ui.pager, { tab, position ->
                        tab.setIcon(ContextCompat.getDrawable(this@MainActivity, adapter.getIcon(position)))
                    }).apply { attach() }
                    invalidateOptionsMenu()
                    syncPending = false
                    forceSyncPending = false
                    ui.fab.background = FunctionModeUtils.getTodayDrawable(this@MainActivity)
                    updateNavMenu()
                }
            }

            override fun onSyncError(errorsMap: Map<Class<*>, List<SaveUserDataResponseErrorModel>>) {
                Preferences.setDateLastSync(LocalDateTime.now().toTSString())
                if (isLogout) {
                    this@MainActivity.getSharedPreferences(
                        Preferences.getCurrentCompany() + Preferences.getCurrentUser(),
                        Context.MODE_PRIVATE
                    ).edit()
                        .putList("absences", UserAbsence.toSync()).apply()
                    this@MainActivity.getSharedPreferences(
                        Preferences.getCurrentCompany() + Preferences.getCurrentUser(),
                        Context.MODE_PRIVATE
                    ).edit()
                        .putList("expenses", UserExpense.toSync()).apply()
                    this@MainActivity.getSharedPreferences(
                        Preferences.getCurrentCompany() + Preferences.getCurrentUser(),
                        Context.MODE_PRIVATE
                    ).edit()
                        .putList("tasks", UserTask.toSync()).apply()
                    deleteDataAndClose()
                } else {
                    DatabaseHelper.setErrorRecords(errorsMap)
                    snackbar =
                        Snackbar.make(findViewById(R.id.coordinator), R.string.error_snackbar_message, Snackbar.LENGTH_INDEFINITE)
                    snackbar?.view?.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.red))
                    snackbar?.setAction(getString(R.string.details)) { startReportActivity() }
                    snackbar?.show()
                    invalidateOptionsMenu()
                    updateNavMenu()
                }
                syncPending = false
            }

            override fun onNeedRelogin() {
                chooseCompany()
            }
        })
        syncDialog.isCancelable = false

        supportFragmentManager.beginTransaction().add(syncDialog, "dialog").commitAllowingStateLoss()
    }

    private var currentCompanies: Array<UserCompaniesResponse.UserCompany>? = null

    // Without a remembered password the app cannot sign in again by itself: the user signs in anew
    private fun chooseCompany() {
        val password = Preferences.getCurrentPassword()
        if (password != null) ClientService.checkUserCompanies(Preferences.getCurrentUser()!!, password)
        else {
            Preferences.authToken = null
            startActivity(Intent(App.instance, LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }

    @Subscribe
    fun onUserCompaniesResponse(response: UserCompaniesResponse) {
        if (!response.hasError()) {

            if (response.userCompanies?.size == 1) {
                Preferences.setCurrentCompany("${response.userCompanies?.first()?.id}")
                login()
            } else {
                currentCompanies = response.userCompanies
                val companyName = Preferences.getCompany()
                // Only a single company matching the stored name is picked automatically
                val searchedCompanyFound =
                    currentCompanies!!.singleOrNull { it.name == companyName }?.id

                if (searchedCompanyFound == null) {
                    val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item)
                    currentCompanies?.forEach { arrayAdapter.add(it.name) }
                    MaterialAlertDialogBuilder(this)
                        .setTitle(getString(R.string.choose_company))
                        .setAdapter(arrayAdapter) { _, which ->
                            Preferences.setCurrentCompany(currentCompanies?.get(which)?.id?.toString())
                            login()
                        }
                        .show()
                } else {
                    Preferences.setCurrentCompany("$searchedCompanyFound")
                    login()
                }
            }
        } else {
            response.description?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        }
    }

    // The stale token is renewed for the chosen company before the sync starts again
    private fun login() {
        ClientService.tsidLogin(TSDigest.getDigest(Preferences.getCurrentUser()!!, Preferences.getCurrentPassword()!!), Preferences.getCurrentCompany()!!)
    }

    @Subscribe
    internal fun onLoginResponse(response: TsidLoginResponse) {
        if (!response.hasError()) {
            Preferences.authToken = response.token
            sync()
        } else {
            response.description?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        }
    }

    private fun checkWritePermissions(request: Boolean = true) {
        if (request && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                WRITE_PERMISSION_REQUEST
            )
        } else {
            if (DatabaseHelper.needSync() || syncPending || forceSyncPending) {
                sync()
            } else {
                if (isLogout) deleteDataAndClose()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Asked once: a denial is not asked again, and the sync goes on, as it keeps its files
            // in the app's own folders
            WRITE_PERMISSION_REQUEST -> {
                checkWritePermissions(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        httpBus.register(this)
        invalidateOptionsMenu()
        updateNavMenu()
        ui.fab.background = FunctionModeUtils.getTodayDrawable(this)
    }

    override fun onPause() {
        super.onPause()
        httpBus.unregister(this)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_errors -> {
                startReportActivity()
            }
            R.id.nav_preferences -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            R.id.nav_about -> {
                startActivity(Intent(this, AboutActivity::class.java))
            }
            R.id.nav_tutorial -> {
                startActivity(Intent(this, TutorialActivity::class.java))
            }
            R.id.nav_logout -> {
                if (syncPending) {
                    MaterialAlertDialogBuilder(this)
                        .setMessage(getString(R.string.notification_message_sync_activities))
                        .setPositiveButton(R.string.yes) { _, _ ->
                            isLogout = true
                            checkWritePermissions()
                        }
                        .setNeutralButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                        .setNegativeButton(R.string.no) { _, _ ->
                            deleteDataAndClose()
                        }
                        .show()
                } else {
                    deleteDataAndClose()
                }
            }
        }
        return false
    }

    override fun showTodayButton() {
        ui.fab.visibility = View.VISIBLE
    }

    override fun hideTodayButton() {
        ui.fab.visibility = View.INVISIBLE
    }

    private fun deleteDataAndClose() {
        FileUtils.privateFiles?.forEach { it.delete() }

        Preferences.clearPreferences(this)
        App.instance.deleteDatabase()
        FileUtils.appDirectory?.delete()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    private fun checkDateLastSync(currentDate: LocalDate) {
        val dateLastSync = Preferences.getDateLastSync()
        if (!dateLastSync.isNullOrEmpty()) {
            val daysFromLastSync = ChronoUnit.DAYS.between(dateLastSync.toTSDate(), currentDate)
            val daysToNotify = Preferences.getDaysFromLastSyncToNotify()
            if (daysToNotify != 0 && daysFromLastSync > daysToNotify) {
                Toast.makeText(
                    this,
                    getString(R.string.message_days_to_notify, daysToNotify),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun checkActivitesToSync() {
        val numberOfActivitesToSync = Preferences.getNumberElementsToSync()
        val activitiesToNotify = Preferences.getNumberElementsToSyncToNotify()
        if (activitiesToNotify != 0 && numberOfActivitesToSync > activitiesToNotify) {
            Toast.makeText(
                this,
                getString(R.string.message_nums_to_notify, activitiesToNotify),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun checkDaysBeforeEndMonth(currentDate: LocalDate) {
        val daysFromEndMonth = ChronoUnit.DAYS.between(currentDate, currentDate.withDayOfMonth(currentDate.lengthOfMonth()))
        val daysBeforeEndMonthToNotify = Preferences.getDaysBeforeEndMonth()
        if (daysBeforeEndMonthToNotify != 0 && daysFromEndMonth <= daysBeforeEndMonthToNotify && DatabaseHelper.needSync()) {
            showSyncAlert(getString(R.string.notification_message_close_month))
        }
    }

    private fun checkDaysAfterEndMonth(currentDate: LocalDate) {
        val previousLastMonthDay = currentDate.withDayOfMonth(1).minusDays(1)
        val daysFromEndMonth = ChronoUnit.DAYS.between(previousLastMonthDay, currentDate)
        val daysAfterEndMonthToNotify = Preferences.getDaysAfterEndMonth()
        if (daysAfterEndMonthToNotify != 0 && daysFromEndMonth >= daysAfterEndMonthToNotify && DatabaseHelper.needSync()) {
            showSyncAlert(getString(R.string.notification_message_close_previous_month))
        }
    }

    private fun showSyncAlert(message: String) {
        MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setPositiveButton(getString(R.string.yes)) { _, _ -> checkWritePermissions() }
            .setNegativeButton(getString(R.string.no), null)
            .show()
    }

    private fun startReportActivity() {
        startActivity(Intent(this, ReportActivity::class.java))
    }

}
