/*
 * Persists per-date records in the Days table. byDate converts a LocalDate with toTSString and
 * compares the result for exact equality with the stored date string.
 */
package ts.models

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.google.gson.annotations.SerializedName
import java.time.LocalDate
import ts.toTSString

@Table(name = "Days")
class Day : Model() {
    @JvmField
    @Column
    @SerializedName("date")
    var date: String? = null

    @JvmField
    @Column
    @SerializedName("working_time")
    var workingTime: Int = 0

    @JvmField
    @Column
    @SerializedName("worked_time")
    var workedTime: Int = 0

    @JvmField
    @Column
    @SerializedName("is_holiday")
    var isHoliday: Boolean = false

    /**
     * Nullable, unlike the other flags, so a missing value stays null rather than false.
     */
    @JvmField
    @Column
    @SerializedName("is_editable")
    var isEditable: Boolean? = null

    @JvmField
    @Column
    @SerializedName("total_user_expenses")
    var totalUserExpenses: Float = 0f

    companion object {
        fun all(): List<Day> = Select()
            .from(Day::class.java)
            .execute()

        /**
         * If several rows share the date string, executeSingle returns just one of them.
         */
        fun byDate(date: LocalDate): Day? = Select()
            .from(Day::class.java)
            .where(
                "date=?",
                date.toTSString()
            )
            ?.executeSingle()
    }
}
