/*
 * Body-less POST to Urls.getVersions, parsed as GetVersionsResponse; construction throws if that
 * URL is null.
 */
package ts.api

class GetVersionsRequest : BaseRequest() {
    override val url: String = Urls.getVersions!!

    override val responseType: Class<GetVersionsResponse>
        get() = GetVersionsResponse::class.java

    override val body: String?
        get() = null

    override val method: String
        get() = "POST"
}
