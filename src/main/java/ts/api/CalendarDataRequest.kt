/*
 * Builds a POST to Urls.getCalendarData whose JSON body carries a date range; the constructor
 * formats both LocalDateTime bounds as yyyy-MM-dd strings, so the time of day is dropped.
 */
package ts.api

import java.io.Serializable
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import ts.gson

class CalendarDataRequest(fromDate: LocalDateTime, toDate: LocalDateTime) : BaseRequest() {

    override val url: String = Urls.getCalendarData!!

    override val responseType: Class<CalendarDataResponse>
        get() = CalendarDataResponse::class.java

    /**
     * Refers to the formatted String properties below, not the constructor arguments, and gson
     * re-serializes them on every read.
     */
    override val body: String?
        get() = gson.toJson(CalendarDataRequestModel(fromDate, toDate))

    override val method: String
        get() = "POST"

    private val fromDate: String
    private val toDate: String

    private inner class CalendarDataRequestModel(
        @JvmField var fromDate: String? = null,
        @JvmField var toDate: String? = null
    ) : Serializable

    init {
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.getDefault())

        this.fromDate = formatter.format(fromDate)
        this.toDate = formatter.format(toDate)
    }
}
