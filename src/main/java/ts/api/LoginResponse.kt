/*
 * Login reply with a login_id and token, each null unless supplied.
 */
package ts.api

class LoginResponse : BaseResponse() {
    @JvmField
    var login_id: String? = null
    @JvmField
    var token: String? = null
}
