package ts.api

import java.io.Serializable

import ts.gson

internal class FirstAuthRequest(private val username: String, private val password: String) : BaseRequest() {
    private inner class FirstAuthRequestModel(var username: String, var password: String) : Serializable {

    }

    override fun getBody(): String? {
        return gson.toJson(FirstAuthRequestModel(this.username, this.password))
    }

    override fun getMethod(): String {
        return "POST"
    }

    override fun getUrl(): String {
        return Urls.firstAuth!!
    }

    override fun getResponseType(): Class<FirstAuthResponse> {
        return FirstAuthResponse::class.java
    }
}
