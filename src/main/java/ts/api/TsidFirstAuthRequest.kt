package ts.api

import java.io.Serializable

import ts.gson

internal class TsidFirstAuthRequest(private val digest: String) : BaseRequest() {
    private inner class TsidFirstAuthRequestModel(var digest: String) : Serializable

    override fun getBody(): String {
        return gson.toJson(TsidFirstAuthRequestModel(this.digest))
    }

    override fun getMethod(): String {
        return "POST"
    }

    override fun getUrl(): String {
        return Urls.tsidFirstAuth!!
    }

    override fun getResponseType(): Class<*> {
        return UserCompaniesResponse::class.java
    }
}
