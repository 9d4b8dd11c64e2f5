/*
 * Builds a POST request whose JSON body carries the username and password. It is sent to the
 * first-auth URL, and the reply is read back as FirstAuthResponse.
 */
package ts.api

import java.io.Serializable

import ts.gson

internal class FirstAuthRequest(private val username: String, private val password: String) : BaseRequest() {
    private inner class FirstAuthRequestModel(var username: String, var password: String) : Serializable {

    }

    override val body: String?
        get() = gson.toJson(FirstAuthRequestModel(this.username, this.password))

    override val method: String
        get() = "POST"

    override val url: String
        get() = Urls.firstAuth!!

    override val responseType: Class<FirstAuthResponse>
        get() = FirstAuthResponse::class.java
}
