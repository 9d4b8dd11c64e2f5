/*
 * Login reply carrying the auth token and a numeric login id.
 */
package ts.api

internal class TsidLoginResponse : BaseResponse() {
    var token: String? = null
    var loginId: Int = 0
}
