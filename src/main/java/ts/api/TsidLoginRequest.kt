/*
 * Builds the final POST login request from the credential digest and the chosen company id, both
 * sent as JSON, and expects a TsidLoginResponse.
 */
package ts.api

import java.io.Serializable

import ts.gson

internal class TsidLoginRequest(private val digest: String, private val company: String) : BaseRequest() {
    private inner class TsidLoginRequestModel(var digest: String, var company: String) : Serializable

    override val body: String
        get() = gson.toJson(TsidLoginRequestModel(this.digest, this.company))

    override val method: String
        get() = "POST"

    /**
     * Fixed when the request is constructed, and throws then if null.
     */
    override val url: String = Urls.tsidLogin!!

    override val responseType: Class<*>
        get() = TsidLoginResponse::class.java
}
