/*
 * Builds a POST request whose JSON body is just the credential digest, and parses replies as
 * UserCompaniesResponse.
 */
package ts.api

import java.io.Serializable

import ts.gson

internal class TsidFirstAuthRequest(private val digest: String) : BaseRequest() {
    private inner class TsidFirstAuthRequestModel(var digest: String) : Serializable

    override val body: String
        get() = gson.toJson(TsidFirstAuthRequestModel(this.digest))

    override val method: String
        get() = "POST"

    /**
     * Read once at construction, so a null URL throws when the request is created.
     */
    override val url: String = Urls.tsidFirstAuth!!

    override val responseType: Class<*>
        get() = UserCompaniesResponse::class.java
}
