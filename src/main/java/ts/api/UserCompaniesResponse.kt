/*
 * Reply listing the user's companies, each with id, name and enabled flag.
 */
package ts.api

import java.io.Serializable

class UserCompaniesResponse : BaseResponse() {
    var userCompanies: Array<UserCompany>? = null

    inner class UserCompany : Serializable {
        var id: Int = 0
        var name: String? = null
        var enabled: Boolean? = null

        override fun toString(): String {
            // Falls back to the default object string when name is null.
            return name ?: super.toString()
        }
    }
}
