/*
 * POSTs the given udid to Urls.checkUdId as a JSON object with one udid field, serialized by gson
 * on each body read.
 */
package ts.api

import java.io.Serializable
import ts.gson

class CheckUdidRequest(private val udid: String) : BaseRequest() {

    override val url: String = Urls.checkUdId!!

    override val method: String
        get() = "POST"

    override val responseType: Class<CheckUdidResponse>
        get() = CheckUdidResponse::class.java

    override val body: String?
        get() = gson.toJson(CheckUdidRequestModel(udid))

    private inner class CheckUdidRequestModel(@JvmField var udid: String? = null) :
        Serializable
}
