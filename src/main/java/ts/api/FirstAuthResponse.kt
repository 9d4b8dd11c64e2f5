/*
 * Holds the first-auth reply, whose info wraps an optional array of companies.
 */
package ts.api

import java.io.Serializable

import ts.models.Company

internal class FirstAuthResponse : BaseResponse() {
    inner class FirstAuthResponseModel : Serializable {
        var companies: Array<Company>? = null
    }

    var info: FirstAuthResponseModel? = null
}
