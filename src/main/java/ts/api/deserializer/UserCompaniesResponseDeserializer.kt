/*
 * Turns a user-companies reply into a UserCompaniesResponse: a JSON array becomes the company
 * list, while other input marks the response as a general error and copies its fault text.
 */
package ts.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException

import java.lang.reflect.Type

import ts.gson
import ts.api.BaseResponse
import ts.api.UserCompaniesResponse

class UserCompaniesResponseDeserializer : JsonDeserializer<UserCompaniesResponse> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): UserCompaniesResponse {
        val response = UserCompaniesResponse()
        try {
            // Uses the shared gson, not context, and expects a bare array.
            response.userCompanies = gson.fromJson(json, Array<UserCompaniesResponse.UserCompany>::class.java)
        }
        catch (e: JsonSyntaxException) {
            response.code = BaseResponse.ERROR_GENERAL_ERROR
            // asJsonObject throws if the element is not an object; a missing faultstring leaves
            // description null.
            response.description = json.asJsonObject.get("faultstring")?.asString
        }
        return response
    }
}
