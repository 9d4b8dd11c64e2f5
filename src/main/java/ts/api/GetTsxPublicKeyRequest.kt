/*
 * Body-less GET to Urls.getTsxPublicKey, parsed as GetTsxPublicKeyResponse; construction throws if
 * that URL is null.
 */
package ts.api

class GetTsxPublicKeyRequest : BaseRequest() {
    override val url: String = Urls.getTsxPublicKey!!

    override val responseType: Class<GetTsxPublicKeyResponse>
        get() = GetTsxPublicKeyResponse::class.java

    override val body: String?
        get() = null

    override val method: String
        get() = "GET"
}
