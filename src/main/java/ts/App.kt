/*
 * Holds the app-wide constants, a shared Gson instance, date and duration helpers, and the
 * Application subclass. App.onCreate stores the singleton, initializes ActiveAndroid, registers on
 * httpBus and restores a saved base URL into Urls. Network requests go to ClientService as Intent
 * extras. Image downloads keep their Picasso targets in a set until each one finishes. The date
 * window bounds come from Environment settings, with two-month fallbacks.
 */
package ts

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import com.activeandroid.ActiveAndroid
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.squareup.picasso.Picasso
import java.lang.reflect.Modifier
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import ts.api.BaseRequest
import ts.api.ClientService
import ts.api.GetVersionsResponse
import ts.api.Urls
import ts.api.UserCompaniesResponse
import ts.api.deserializer.AppVersionDeserializer
import ts.api.deserializer.UserCompaniesResponseDeserializer
import ts.api.serializer.UserExpenseSerializer
import ts.models.Environment
import ts.models.users.UserExpense
import ts.tools.Preferences
import ts.utils.DownloadTarget
import ts.utils.FileUtils
import ts.utils.MainBus

const val WRITE_PERMISSION_REQUEST = 10

const val CAMERA_PERMISSION_REQUEST = 20

const val KEY_CONTRACT = "CONTRACT"

const val KEY_SERVER_ID = "SERVER_ID"

const val KEY_TASK_TYPE = "TASK_TYPE"

const val KEY_INDEXABLE = "INDEXABLE"

const val KEY_MANDATORY = "MANDATORY"

const val KEY_TEXT = "TEXT"

const val KEY_TYPE = "TYPE"

const val KEY_VALUE = "VALUE"

const val KEY_MIN_DATE = "MIN_DATE"

const val KEY_MAX_DATE = "MAX_DATE"

const val KEY_SELECTED_ID = "SELECTED_ID"

const val KEY_IMAGE_URL = "IMAGE_URL"

const val KEY_CURRENT_ITEM = "CURRENT_ITEM"

const val KEY_DATE = "DATE"

const val KEY_REQUEST = "REQUEST"

const val KEY_CLIENT_ID = "CLIENT_ID"

const val KEY_ITEM_ID = "ITEM_ID"

const val KEY_CUSTOMER = "CUSTOMER"

const val KEY_BUSINESS_AREA = "BUSINESS_AREA"

const val KEY_IS_DISTANCE = "IS_DISTANCE"

const val KEY_FORCE_SYNC = "FORCE_SYNC"

//Definizione globale GSON.
val gson: Gson = GsonBuilder()
    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
    .serializeNulls()
    .addSerializationExclusionStrategy(object : ExclusionStrategy {
        // Skips a field only on output, and only when its @Expose sets serialize to false; a field
        // with no @Expose gives null here and is still written.
        override fun shouldSkipField(field: FieldAttributes) = field.getAnnotation(Expose::class.java)?.serialize == false
        override fun shouldSkipClass(clazz: Class<*>?) = false
    })
    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
    .registerTypeAdapter(GetVersionsResponse::class.java, AppVersionDeserializer())
    .registerTypeAdapter(UserCompaniesResponse::class.java, UserCompaniesResponseDeserializer())
    .registerTypeAdapter(UserExpense::class.java, UserExpenseSerializer())
    .create()

/**
 * Keeps only the calendar date and drops the time of day, so the output matches what toTSDateTime
 * parses.
 */
fun LocalDateTime.toTSString(): String = format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

fun LocalDate.toTSString(): String = format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

/**
 * Parses a date-only string and pins it to midnight, so a round trip through toTSString loses any
 * time of day.
 */
fun String.toTSDateTime(): LocalDateTime = LocalDate.parse(this, DateTimeFormatter.ofPattern("yyyy-MM-dd")).atTime(0, 0)

fun String.toTSDate(): LocalDate = LocalDate.parse(this, DateTimeFormatter.ofPattern("yyyy-MM-dd"))

/**
 * Reads the Int as minutes, so 125 becomes "2:05"; hours are not wrapped at 24.
 */
fun Int.toDuration(): String = String.format("%1\$d:%2\$02d", this / 60, this % 60)

/**
 * Returns only today's date with no time, because it goes through toTSString.
 */
fun timeStamp(): String = LocalDateTime.now().toTSString()

val httpBus = MainBus()

class App : Application() {
    companion object {
        lateinit var instance: App
            private set
    }
    // Holds strong references to pending targets, since Picasso keeps targets only weakly and they
    // could otherwise be collected mid-download.
    private val targets: MutableSet<DownloadTarget> = mutableSetOf()

    // With monthBefore at 3, this gives the first day of the month three months back at 00:00.
    // With no setting, it gives now minus two months, keeping the current time.
    val minDate: LocalDateTime
        get() = Environment.monthBefore?.value?.toLong()?.let { LocalDate.now().plusMonths(-it).withDayOfMonth(1).atStartOfDay() } ?: LocalDateTime.now().plusMonths(-2)

    // With monthAfter at 1, this gives the last day of next month at 23:59. The fallback keeps the
    // current time of day, two months ahead.
    val maxDate: LocalDateTime
        get() = Environment.monthAfter?.value?.toLong()?.let {
            val date = LocalDate.now().plusMonths(it)
            date.withDayOfMonth(date.lengthOfMonth()).atTime(23, 59)
        } ?: LocalDateTime.now().plusMonths(2)

    override fun onCreate() {
        super.onCreate()
        // Set before the remaining setup so that code run during it can already reach
        // App.instance.
        instance = this
        ActiveAndroid.initialize(this)
        httpBus.register(this)
        Preferences.init(this)
        // A stored empty string is ignored, so Urls keeps its existing value.
        Preferences.baseUrl?.let {
            if (it.isNotEmpty())
                Urls.baseUrl = it
        }
    }

    // Updates both the live value and the persisted one, so the next onCreate restores it.
    fun setBaseUrl(baseUrl: String) {
        Urls.baseUrl = baseUrl
        Preferences.baseUrl = baseUrl
    }

    // The result is whatever startService returns for the ClientService intent carrying the
    // request.
    fun sendNetworkRequest(request: BaseRequest?) =
        startService(Intent(this, ClientService::class.java).putExtra(KEY_REQUEST, request))

    fun downloadImages(expenses: List<UserExpense>?) {
        expenses?.forEach {
            it.remoteImageUrl?.let { url ->
                if (url.isNotEmpty()) {
                    // Throws if getPrivateFile returns null for this expense's path.
                    val localFile = FileUtils.getPrivateFile(it.localImagePath)!!
                    object : DownloadTarget(localFile) {
                        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                            super.onBitmapLoaded(bitmap, from)
                            // Dropping the target after completion lets it be garbage collected.
                            targets.remove(this)
                            // Asks the media scanner to index the saved file.
                            sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)))
                        }
                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                            super.onBitmapFailed(e, errorDrawable)
                            targets.remove(this)
                        }
                    }.also { t ->
                        targets.add(t)
                        // The target is added to the set before loading, so it is held for the
                        // whole request.
                        Picasso.get().load(url).into(t)
                    }
                }
            }
        }
    }

    // Empties every table except SQLite's own bookkeeping tables.
    @SuppressLint("Recycle")
    fun deleteDatabase() {
        ActiveAndroid.getDatabase()?.also {
            val tables = mutableListOf<String>()
            // Column 1 of sqlite_master is the table name.
            val c = it.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null)
            // On an empty result, isAfterLast is already true and the loop is skipped.
            c.moveToFirst()
            while (!c.isAfterLast) {
                c.getString(1).apply {
                    if (this != "android_metadata" && this != "sqlite_sequence")
                        tables.add(this)
                }
                c.moveToNext()
            }
            c.close()
            // DELETE removes rows but keeps each table's schema; it runs only after the cursor is
            // closed.
            tables.forEach { table ->
                it.execSQL("DELETE FROM $table")
            }
        }
    }
}
