package ts.api

import java.io.Serializable

import ts.gson

class UserCompaniesRequest(val data: String,
                           val aespwd: String) : BaseRequest() {
    /**
     * Defaults to the first-auth endpoint and must be read after baseUrl is set; setUrl lets one
     * request body go to another endpoint.
     */
    private var url: String = Urls.tsidFirstAuth!!

    private val method: String = "POST"
    private val responseType: Class<UserCompaniesResponse> = UserCompaniesResponse::class.java
    override fun getUrl(): String {
        return url
    }

    fun setUrl(url: String) {
        this.url = url
    }

    override fun getMethod(): String {
        return method
    }
    override fun getResponseType(): Class<UserCompaniesResponse> {
        return responseType
    }
    override fun getBody(): String {
        return gson.toJson(UserCompaniesRequestModel(data, aespwd))
    }

    private inner class UserCompaniesRequestModel(var data: String,
                                                  var aespwd: String) : Serializable
}
