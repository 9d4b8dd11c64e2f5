/*
 * Request builder block that leaves a form submission unchanged.
 */
package ts.api

import io.ktor.client.request.HttpRequestBuilder

internal object EmptySubmitFormBlock : (HttpRequestBuilder) -> Unit {
    override fun invoke(builder: HttpRequestBuilder) { /** Nothing Happens */ }
}
