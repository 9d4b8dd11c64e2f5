/*
 * Base for every parsed reply, carrying a status code and description, with named codes for login,
 * host and connection failures.
 */
package ts.api

import java.io.Serializable

open class BaseResponse : Serializable {

    companion object {
        const val ERROR_NOT_LOGGED = 401
        const val ERROR_NO_ERROR = 200
        const val ERROR_UNKNOWN_HOST = 997
        const val ERROR_NOT_CONNECTED = 999
        const val ERROR_GENERAL_ERROR = 998
    }

    @JvmField
    var code: Int = 0
    @JvmField
    var description: String? = null

    /**
     * Restituisce true se si sono verificati degli errori
     * @return Boolean
     */
    fun hasError(): Boolean {
        // Both 200 and the default 0 count as success, so an unset code reports no error; 401 or
        // 998 return true.
        return code != ERROR_NO_ERROR && code != 0
    }


}
