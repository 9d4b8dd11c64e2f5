package ts.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.forms.submitForm
import io.ktor.http.parameters
import ts.utils.Auth

/**
 * Calls to the identity service at Auth.identityUrl, made with the Ktor client.
 */
object APIService {
    /**
     * One client for all calls, set up by ClientConfig.
     */
    private val client = HttpClient(OkHttp, ClientConfig)

    object TSId {
        object Connect {
            /**
             * Trades the code of the login redirect for the tokens; redirectUri and codeVerifier must
             * be the ones the login URL was built with.
             */
            suspend fun token(redirectUri: String, code: String, codeVerifier: String): TokenResponse =
                client.submitForm("${Auth.identityUrl}/connect/token", parameters {
                    // Posted URL-encoded. No client secret is sent, and code_verifier ties the
                    // request to the challenge of the login URL.
                    append("grant_type", "authorization_code")
                    append("code", code)
                    append("redirect_uri", redirectUri)
                    append("code_verifier", codeVerifier)
                    append("client_id", Auth.CLIENT_ID)
                }, block = EmptySubmitFormBlock).body()
        }
    }
}
