/*
 * Reply carrying the public key string, null when none is supplied.
 */
package ts.api

class GetTsxPublicKeyResponse : BaseResponse() {

    @JvmField
    var key: String? = null
}
