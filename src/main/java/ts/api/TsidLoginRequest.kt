package ts.api

import java.io.Serializable

import ts.gson

internal class TsidLoginRequest(private val digest: String, private val company: String) : BaseRequest() {
    private inner class TsidLoginRequestModel(var digest: String, var company: String) : Serializable

    override fun getBody(): String {
        return gson.toJson(TsidLoginRequestModel(this.digest, this.company))
    }

    override fun getMethod(): String {
        return "POST"
    }

    override fun getUrl(): String {
        return Urls.tsidLogin!!
    }

    override fun getResponseType(): Class<*> {
        return TsidLoginResponse::class.java
    }
}
