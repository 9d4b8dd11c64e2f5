/*
 * Models a reply carrying an optional array of user companies.
 */
package ts.api

import java.io.Serializable

internal class TsidFirstAuthResponse : BaseResponse() {
    inner class UserCompany : Serializable {
        var id: Int = 0
        var name: String? = null
        var enabled: Boolean? = null

        override fun toString(): String {
            // Falls back to the default text when name is null.
            return name ?: super.toString()
        }
    }

    var userCompanies: Array<UserCompaniesResponse.UserCompany>? = null
}
