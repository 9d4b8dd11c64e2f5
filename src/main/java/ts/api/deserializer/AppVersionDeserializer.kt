/*
 * Turns the versions reply into a GetVersionsResponse: a JSON array fills appVersions, and a reply
 * that does not parse as one becomes an error response instead of throwing.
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
import ts.api.GetVersionsResponse

class AppVersionDeserializer : JsonDeserializer<GetVersionsResponse> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): GetVersionsResponse {
        val response = GetVersionsResponse()
        try {
            // The versions come as a bare JSON array.
            response.appVersions = gson.fromJson(json, Array<GetVersionsResponse.AppVersion>::class.java)
        }
        catch (e: JsonSyntaxException) {
            // Otherwise the server's faultstring is kept, with the local failure code 998.
            response.code = BaseResponse.ERROR_GENERAL_ERROR
            // asJsonObject throws IllegalStateException if the reply is neither an array nor an
            // object; a missing faultstring leaves description null.
            response.description = json.asJsonObject.get("faultstring")?.asString
        }
        return response
    }
}
