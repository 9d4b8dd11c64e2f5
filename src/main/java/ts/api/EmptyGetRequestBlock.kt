/*
 * Request builder block that leaves a GET request unchanged.
 */
package ts.api

import io.ktor.client.request.HttpRequestBuilder

internal object EmptyGetRequestBlock : (HttpRequestBuilder) -> Unit {
    override fun invoke(builder: HttpRequestBuilder) { /** Nothing Happens */ }
}
