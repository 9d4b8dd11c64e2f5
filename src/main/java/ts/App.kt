package ts

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import com.activeandroid.ActiveAndroid
import com.squareup.picasso.Picasso
import java.time.LocalDate
import java.time.LocalDateTime
import ts.api.BaseRequest
import ts.api.ClientService
import ts.api.Urls
import ts.models.Environment
import ts.models.users.UserExpense
import ts.tools.Preferences
import ts.utils.DownloadTarget
import ts.utils.FileUtils

class App : Application() {
    companion object {
        lateinit var instance: App
            private set
    }
    private val targets: MutableSet<DownloadTarget> = mutableSetOf()

    val minDate: LocalDateTime
        get() = Environment.monthBefore?.value?.toLong()?.let { LocalDate.now().plusMonths(-it).withDayOfMonth(1).atStartOfDay() } ?: LocalDateTime.now().plusMonths(-2)

    val maxDate: LocalDateTime
        get() = Environment.monthAfter?.value?.toLong()?.let {
            val date = LocalDate.now().plusMonths(it)
            date.withDayOfMonth(date.lengthOfMonth()).atTime(23, 59)
        } ?: LocalDateTime.now().plusMonths(2)

    override fun onCreate() {
        super.onCreate()
        instance = this
        ActiveAndroid.initialize(this)
        httpBus.register(this)
        Preferences.init(this)
        Preferences.baseUrl?.let {
            if (it.isNotEmpty())
                Urls.baseUrl = it
        }
    }

    fun setBaseUrl(baseUrl: String) {
        Urls.baseUrl = baseUrl
        Preferences.baseUrl = baseUrl
    }

    fun sendNetworkRequest(request: BaseRequest?) =
        startService(Intent(this, ClientService::class.java).putExtra(KEY_REQUEST, request))

    fun downloadImages(expenses: List<UserExpense>?) {
        expenses?.forEach {
            it.remoteImageUrl?.let { url ->
                if (url.isNotEmpty()) {
                    val localFile = FileUtils.getPrivateFile(it.localImagePath)!!
                    object : DownloadTarget(localFile) {
                        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                            super.onBitmapLoaded(bitmap, from)
                            targets.remove(this)
                            sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)))
                        }
                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                            super.onBitmapFailed(e, errorDrawable)
                            targets.remove(this)
                        }
                    }.also { t ->
                        targets.add(t)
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
            val c = it.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null)
            c.moveToFirst()
            while (!c.isAfterLast) {
                c.getString(1).apply {
                    if (this != "android_metadata" && this != "sqlite_sequence")
                        tables.add(this)
                }
                c.moveToNext()
            }
            c.close()
            tables.forEach { table ->
                it.execSQL("DELETE FROM $table")
            }
        }
    }
}
