/*
 * Converts a UserExpense into a Gson JsonObject with snake_case keys, copying most fields as they
 * are and reformatting only the creation date and the amount.
 */
package ts.api.serializer

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Locale
import ts.models.users.UserExpense

class UserExpenseSerializer : JsonSerializer<UserExpense> {
    override fun serialize(
        src: UserExpense,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonObject = JsonObject()
        jsonObject.addProperty("id", src.clientId)
        jsonObject.addProperty("server_id", src.serverId)
        jsonObject.addProperty("date", src.date)
        jsonObject.addProperty("notes", src.notes)
        jsonObject.addProperty("expense", src.expense)
        jsonObject.addProperty("contract", src.contract)
        jsonObject.addProperty("customer", src.customer)
        jsonObject.addProperty("is_deleted", src.isDeleted)
        jsonObject.addProperty("is_editable", src.isEditable)
        // A new SimpleDateFormat is built on each call, and the 'T' and 'Z' in the pattern are
        // quoted, so they are written as literal characters.
        jsonObject.addProperty(
            "creation_date", SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()
            ).format(
                src.creationDate
            )
        )
        // The amount is sent as a string with exactly two decimals, and Locale.US keeps the
        // separator a dot, so 3.5 becomes "3.50" under any device locale.
        jsonObject.addProperty("amount", String.format(Locale.US, "%.2f", src.amount))
        jsonObject.addProperty("distance", src.distance)
        jsonObject.addProperty("bill_to_customer", src.billToCustomer)
        jsonObject.addProperty("local_image_path", src.localImagePath)

        // Unlike the other fields, the vehicle and payment_method keys are left out entirely when
        // their value is null or empty.
        if (!src.vehicle.isNullOrEmpty()) {
            jsonObject.addProperty("vehicle", src.vehicle)
        }

        if (!src.paymentMethod.isNullOrEmpty()) {
            jsonObject.addProperty("payment_method", src.paymentMethod)
        }

        jsonObject.addProperty("url_image_path", src.remoteImageUrl)

        return jsonObject
    }
}
