package ts.api

import java.io.Serializable

abstract class BaseRequest : Serializable {
    private var isMultipart: Boolean = false

    abstract val url: String
    abstract val responseType: Class<*>
    abstract val body: String?
    abstract val method: String

    /**
     * Only read here; nothing sets it to true, so every request is sent non-multipart.
     */
    fun isMultipart(): Boolean {
        return isMultipart
    }
}
