package ts.api

import java.io.Serializable

import ts.gson

class UserCompaniesRequest(val data: String,
                           val aespwd: String) : BaseRequest() {
    /**
     * Defaults to the first-auth endpoint and must be read after baseUrl is set; the url setter lets one
     * request body go to another endpoint.
     */
    override var url: String = Urls.tsidFirstAuth!!

    override val method: String = "POST"
    override val responseType: Class<UserCompaniesResponse> = UserCompaniesResponse::class.java
    override val body: String
        get() = gson.toJson(UserCompaniesRequestModel(data, aespwd))

    private inner class UserCompaniesRequestModel(var data: String,
                                                  var aespwd: String) : Serializable
}
