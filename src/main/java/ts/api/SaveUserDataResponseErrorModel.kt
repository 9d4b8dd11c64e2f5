/*
 * Holds the error text and id fields of a save-user-data error reply.
 */
package ts.api

import java.io.Serializable

class SaveUserDataResponseErrorModel : Serializable {
    var error: String? = null
    var id: String? = null
}
