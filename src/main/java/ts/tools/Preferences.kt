/*
 * Stores settings and the session in one private SharedPreferences file opened by init. Each
 * property delegates to a small ReadWriteProperty that reads prefs on every access and writes with
 * apply. Reads therefore reflect the last write at once, while the disk write finishes in the
 * background. Missing keys read as null for strings and error lists, 0 for ints and the given
 * default for booleans. Error lists travel as gson JSON.
 */
package ts.tools

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import ts.api.SaveUserDataResponseErrorModel
import ts.gson

/**
 * The app's settings and session values, kept in one SharedPreferences file. Some values are read
 * both as properties and through getX()/setX() calls, so those properties' JVM accessors are
 * renamed to leave the get/set names to the functions.
 */
object Preferences {
    private const val NAME = "ts_preferences"
    /**
     * init must run first; touching any delegated property before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    fun clearPreferences(context: Context) {
        // Opens the file from the given context rather than through prefs, so it works before
        // init; apply empties the in-memory values at once.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }

    var baseUrl: String? by StringPref("base_url")
    var authToken: String? by StringPref("auth_token")
    var idToken: String? by StringPref("id_token")
    var RSAKey: String? by StringPref("rsa_key")
    var lastLogin: String? by StringPref("last_login")
    /**
     * Off until stored, so LoginFragment does not prefill the URL until the user chooses to be
     * remembered.
     */
    var rememberLogin: Boolean by BooleanPref("remember_login", false)
    // The e-mail sign-in screen is the first one shown until the user picks the other one
    var tsidLogin: Boolean by BooleanPref("tsid_login", true)

    @get:JvmName("currentUserValue") @set:JvmName("currentUserValue")
    var currentUser: String? by StringPref("current_user")
    /**
     * Java keeps getCurrentUser(); the renamed accessors currentUserValue carry reads and writes
     * of the property itself.
     */
    fun getCurrentUser() = currentUser

    @get:JvmName("currentPasswordValue") @set:JvmName("currentPasswordValue")
    var currentPassword: String? by StringPref("current_password")
    fun getCurrentPassword() = currentPassword

    @get:JvmName("currentCompanyValue") @set:JvmName("currentCompanyValue")
    var currentCompany: String? by StringPref("current_company")
    fun getCurrentCompany() = currentCompany
    /**
     * Writes go through the property, so this call and currentCompany = x store the same key.
     */
    fun setCurrentCompany(value: String?) { currentCompany = value }

    @get:JvmName("companyValue") @set:JvmName("companyValue")
    var company: String? by StringPref("company")
    fun getCompany() = company

    @get:JvmName("dateLastSyncValue") @set:JvmName("dateLastSyncValue")
    var dateLastSync: String? by StringPref("date_last_sync")
    fun getDateLastSync() = dateLastSync
    fun setDateLastSync(value: String?) { dateLastSync = value }

    @get:JvmName("numberElementsToSyncValue") @set:JvmName("numberElementsToSyncValue")
    var numberElementsToSync: Int by IntPref("number_elements_to_sync")
    fun getNumberElementsToSync() = numberElementsToSync

    // Notification thresholds edited in the settings; 0 turns a reminder off
    @get:JvmName("daysFromLastSyncToNotifyValue") @set:JvmName("daysFromLastSyncToNotifyValue")
    var daysFromLastSyncToNotify: Int by IntPref("days_from_last_sync_to_notify")
    fun getDaysFromLastSyncToNotify() = daysFromLastSyncToNotify
    @get:JvmName("numberElementsToSyncToNotifyValue") @set:JvmName("numberElementsToSyncToNotifyValue")
    var numberElementsToSyncToNotify: Int by IntPref("number_elements_to_sync_to_notify")
    fun getNumberElementsToSyncToNotify() = numberElementsToSyncToNotify
    @get:JvmName("daysBeforeEndMonthValue") @set:JvmName("daysBeforeEndMonthValue")
    var daysBeforeEndMonth: Int by IntPref("days_before_end_month")
    fun getDaysBeforeEndMonth() = daysBeforeEndMonth
    @get:JvmName("daysAfterEndMonthValue") @set:JvmName("daysAfterEndMonthValue")
    var daysAfterEndMonth: Int by IntPref("days_after_end_month")
    fun getDaysAfterEndMonth() = daysAfterEndMonth

    /**
     * Null when nothing was stored; assigning null removes the key.
     */
    var userTaskErrors: List<SaveUserDataResponseErrorModel>? by ErrorsPref("user_task_errors")
    var userAbsenceErrors: List<SaveUserDataResponseErrorModel>? by ErrorsPref("user_absence_errors")
    var userExpenseErrors: List<SaveUserDataResponseErrorModel>? by ErrorsPref("user_expense_errors")

    private class StringPref(val key: String) : ReadWriteProperty<Any, String?> {
        // A null value given to putString removes the key, so an unset value and a cleared one
        // read the same.
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getString(key, null)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) =
            prefs.edit().putString(key, value).apply()
    }

    private class BooleanPref(val key: String, val default: Boolean) : ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getBoolean(key, default)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) =
            prefs.edit().putBoolean(key, value).apply()
    }

    private class IntPref(val key: String) : ReadWriteProperty<Any, Int> {
        /**
         * Every IntPref shares the default 0, so a stored 0 and a missing key cannot be told
         * apart.
         */
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getInt(key, 0)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) =
            prefs.edit().putInt(key, value).apply()
    }

    private class ErrorsPref(val key: String) : ReadWriteProperty<Any, List<SaveUserDataResponseErrorModel>?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): List<SaveUserDataResponseErrorModel>? =
            prefs.getString(key, null)?.let {
                // The TypeToken keeps the element type, so gson builds
                // SaveUserDataResponseErrorModel items rather than maps.
                gson.fromJson(it, object : TypeToken<List<SaveUserDataResponseErrorModel>>() {}.type)
            }
        /**
         * An empty list is saved as [] and reads back empty, unlike null, which reads back as
         * null.
         */
        override fun setValue(thisRef: Any, property: KProperty<*>, value: List<SaveUserDataResponseErrorModel>?) =
            prefs.edit().putString(key, value?.let { gson.toJson(it) }).apply()
    }
}

/** Stores a list as JSON under the key. */
fun SharedPreferences.Editor.putList(key: String, list: List<*>): SharedPreferences.Editor =
    putString(key, gson.toJson(list))
