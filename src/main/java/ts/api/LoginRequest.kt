/*
 * POSTs the aespwd, company and data strings to Urls.tsidLogin as a JSON object, serialized by
 * gson on each body read.
 */
package ts.api

import java.io.Serializable
import ts.gson

class LoginRequest(
    private val aespwd: String,
    private val company: String,
    private val data: String
) : BaseRequest() {

    override val url: String = Urls.tsidLogin!!

    override val method: String
        get() = "POST"

    /**
     * Declared as Class<*>, unlike the other requests, though it always returns LoginResponse.
     */
    override val responseType: Class<*>
        get() = LoginResponse::class.java

    override val body: String
        get() = gson.toJson(LoginModel(aespwd, company, data))


    private inner class LoginModel(
        @JvmField var aespwd: String,
        @JvmField var company: String,
        @JvmField var data: String
    ) : Serializable
}
