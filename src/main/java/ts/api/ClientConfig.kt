/*
 * Configures the Ktor OkHttp client. Every request gets the defaults from DefaultRequestBlock, and
 * bodies go through a Gson converter that skips some fields and uses custom adapters for three
 * types.
 */
package ts.api

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.serialization.gson.gson
import java.lang.reflect.Modifier
import ts.api.deserializer.AppVersionDeserializer
import ts.api.deserializer.UserCompaniesResponseDeserializer
import ts.api.serializer.UserExpenseSerializer
import ts.models.users.UserExpense

object ClientConfig : (HttpClientConfig<OkHttpConfig>) -> Unit {
    override fun invoke(config: HttpClientConfig<OkHttpConfig>) {
        config.defaultRequest(DefaultRequestBlock)
        config.install(ContentNegotiation) {
            gson {
                // Kotlin val properties compile to final fields, so this converter neither writes
                // nor reads them.
                excludeFieldsWithModifiers(
                    Modifier.FINAL,
                    Modifier.TRANSIENT,
                    Modifier.STATIC
                )
                // Null fields are written as JSON null instead of being left out.
                serializeNulls()
                addSerializationExclusionStrategy(ClientExclusionStrategy())
                setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")

                registerTypeAdapter(GetVersionsResponse::class.java, AppVersionDeserializer())
                registerTypeAdapter(UserCompaniesResponse::class.java, UserCompaniesResponseDeserializer())
                registerTypeAdapter(UserExpense::class.java, UserExpenseSerializer())

                setPrettyPrinting()

                // Accepts JSON that strict parsing would reject, such as unquoted names.
                setLenient()
            }
        }
    }
}
