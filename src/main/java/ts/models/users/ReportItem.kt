/*
 * Holds a report entry's client id, optional date and error, and its TYPE.
 */
package ts.models.users

import java.time.ZoneOffset
import ts.toTSDateTime

class ReportItem(
        val clientId: String,
        val dateFailSync: String?,
        val error: String?,
        val type: TYPE
    ) {
        enum class TYPE{
            TASK,
            ABSENCE,
            EXPENSE,
        }

        /**
         * Reads the parsed date as UTC, and gives 0 when the date is missing or does not parse.
         */
        val time: Long
            get() = dateFailSync?.toTSDateTime()?.toInstant(ZoneOffset.UTC)?.toEpochMilli() ?: 0L

    }
