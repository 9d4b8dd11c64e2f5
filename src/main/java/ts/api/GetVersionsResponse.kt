/*
 * Reply listing application and version pairs; the array and each field default to null.
 */
package ts.api

import java.io.Serializable

class GetVersionsResponse : BaseResponse() {
    @JvmField
    var appVersions: Array<AppVersion>? = null

    inner class AppVersion : Serializable {
        @JvmField
        var application: String? = null
        @JvmField
        var version: String? = null
    }
}
