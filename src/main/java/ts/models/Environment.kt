/*
 * Reads app settings from a key/value table in which every value is a string. Each companion
 * property is a getter that runs a fresh query on every access, so nothing is cached and a changed
 * row shows up on the next read. The typed properties parse the string and fall back to a fixed
 * default when the key is missing: false for expenseNoteMandatory and usePaymentMethod, true for
 * defaultTaskIsPlanned, allowKm0 and useAutocomplete, 0 for costPerKm and 5 for autocompleteSize.
 */
package ts.models

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.google.gson.annotations.SerializedName

@Table(name = "Environment")
class Environment : Model() {
    @Column
    @SerializedName("key")
    var key: String? = null

    @Column
    @SerializedName("value")
    var value: String? = null

    /**
     * monthBefore and monthAfter return the whole row, so callers read .value themselves; the
     * other properties return the value or a parsed form of it.
     */
    companion object {
        // Gets the "months_before" entry
        val monthBefore: Environment?
            get() = Select()
                .from(Environment::class.java)
                .where("key=?", "months_before")
                .executeSingle()

        // Gets the "months_after" entry
        val monthAfter: Environment?
            get() = Select()
                .from(Environment::class.java)
                .where("key=?", "months_after")
                .executeSingle()

        // Gets the used currency
        val currency: String?
            get() = Select()
                .from(Environment::class.java)
                .where("key=?", "currency")
                .executeSingle<Environment>()
                ?.value

        // Gets the used distance unit
        val distanceUnit: String?
            get() = Select()
                .from(Environment::class.java)
                .where("key=?", "distance_unit")
                .executeSingle<Environment>()
                ?.value

        // Gets the used duration unit
        val durationUnit: String?
            get() = Select()
                .from(Environment::class.java)
                .where("key=?", "duration_unit")
                .executeSingle<Environment>()
                ?.value

        // Gets the expenses for a km
        val costPerKm: Float
            get() = Select()
                .from(Environment::class.java)
                .where("key=?", "distance_cost")
                .executeSingle<Environment>()
                ?.value
                .let {
                    // This is a plain let, not ?.let, so it also runs on null and supplies the
                    // default; a stored "0.35" gives 0.35F, while text that is not a number makes
                    // toFloat throw NumberFormatException.
                    if (it == null) 0F else it.toFloat()
                }

        // Gets whether a task is planned by default
        val defaultTaskIsPlanned: Boolean
            get() = Select()
                .from(Environment::class.java)
                .where("key=?", "default_task_is_planned")
                .executeSingle<Environment>()
                ?.value
                .let {
                    // toBoolean yields true only for "true" in any letter case; any other stored
                    // text, such as "1" or "yes", reads as false.
                    if (it == null) true else it.toBoolean()
                }

        // Gets the functions modes
        val functionModes: String?
            get() = Select()
                .from(Environment::class.java)
                .where("key=?", "function_modes")
                .executeSingle<Environment>()
                ?.value

        val expenseNoteMandatory: Boolean
            get() = Select()
                .from(Environment::class.java)
                .where("key=?", "user_expense_note_is_mandatory")
                .executeSingle<Environment>()
                ?.value
                .let {
                    if (it == null) false else it.toBoolean()
                }

        val usePaymentMethod: Boolean
            get() = Select()
                .from(Environment::class.java)
                .where("key=?", "use_payment_method")
                .executeSingle<Environment>()
                ?.value
                .let {
                    if (it == null) false else it.toBoolean()
                }

        val allowKm0: Boolean
            get() = Select()
                .from(Environment::class.java)
                .where("key=?", "allow_km_0")
                .executeSingle<Environment>()
                ?.value
                .let {
                    if (it == null) true else it.toBoolean()
                }

        val useAutocomplete: Boolean
            get() = Select()
                .from(Environment::class.java)
                .where("key=?", "note_autocomplete")
                .executeSingle<Environment>()
                ?.value
                .let {
                    if (it == null) true else it.toBoolean()
                }

        /**
         * A stored "10" gives 10 and a missing key gives 5, while non-numeric text makes toInt
         * throw.
         */
        val autocompleteSize: Int
            get() = Select()
                .from(Environment::class.java)
                .where("key=?", "note_autocomplete_size")
                .executeSingle<Environment>()
                ?.value
                .let {
                    if (it == null) 5 else it.toInt()
                }
    }
}
