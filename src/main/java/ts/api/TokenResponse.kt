/*
 * Token reply read from JSON, with each field optional and left null when absent.
 */
package ts.api

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TokenResponse : Serializable {
    /**
     * SerializedName fixes the JSON key; Expose takes effect only if the Gson instance is built to
     * skip fields without it.
     */
    @Expose @SerializedName("access_token") var access_token: String? = null
    @Expose @SerializedName("expires_in") var expires_in: Int? = null
    @Expose @SerializedName("id_token") var id_token: String? = null
    @Expose @SerializedName("scope") var scope: String? = null
    @Expose @SerializedName("token_type") var token_type: String? = null
}
