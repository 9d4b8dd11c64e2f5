package ts.api

import io.ktor.client.plugins.DefaultRequest
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders

/**
 * Request defaults of the Ktor client: every call asks for JSON.
 */
internal object DefaultRequestBlock : (DefaultRequest.DefaultRequestBuilder) -> Unit {
    override fun invoke(builder: DefaultRequest.DefaultRequestBuilder) {
        // Only Accept is set here. Each request still sets its own body type.
        builder.headers.append(HttpHeaders.Accept, ContentType.Application.Json.toString())
    }
}
