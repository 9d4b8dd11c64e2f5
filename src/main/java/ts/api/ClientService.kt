/*
 * Runs each queued BaseRequest on the IntentService worker thread and posts the resulting
 * BaseResponse to httpBus. Callers use the companion helpers, which pass a request object to
 * App.instance.sendNetworkRequest. onHandleIntent reads that object back from the REQUEST extra.
 * It sends it either as JSON or as a multipart file upload, then parses the body into the
 * request's responseType. Exceptions raised while sending or parsing become a blank response of
 * that same type with an error code and description, so subscribers receive the expected type for
 * failures too.
 */
package ts.api

import android.app.IntentService
import android.content.ComponentName
import android.content.Intent
import android.util.Log
import java.io.File
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.time.LocalDateTime
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import ts.App
import ts.BuildConfig
import ts.R
import ts.gson
import ts.httpBus
import ts.tools.Preferences

class ClientService : IntentService("ClientService") {

    override fun onHandleIntent(intent: Intent?) {
        // The safe cast turns a missing extra or one of another type into null. The service then
        // only logs, in debug builds, and returns without posting anything.
        val request = intent?.getSerializableExtra("REQUEST")
                as? BaseRequest

        if (BuildConfig.DEBUG_MODE && intent != null) {
            val requestUrl = request?.url ?: ""
            Log.d(javaClass.simpleName, requestUrl)
        }

        if (request == null) return

        val baseResponse = try {
            val httpResponse: HttpResponse = if (!request.isMultipart()) {
                makeRequest(request.url, request.body, request.method)
            } else {
                // For multipart requests the body field holds the local path of the file to
                // upload, not JSON text.
                makeMultipart(request.url, request.body!!, request.method)
            }

            if (BuildConfig.DEBUG_MODE) Log.d(javaClass.simpleName, httpResponse.body!!)

            val response: BaseResponse
            // The public key endpoint answers with a bare JSON string rather than an object. Its
            // surrounding quote characters are stripped, so a body of "abc" in quotes becomes abc.
            if (request.responseType == GetTsxPublicKeyResponse::class.java) {
                response = GetTsxPublicKeyResponse()
                response.key = httpResponse.body?.trim('"')
            } else {
                response = gson.fromJson(httpResponse.body, request.responseType) as BaseResponse
            }
            // Only a non-200 status overwrites code, so a 200 reply keeps whatever code the parsed
            // body carried.
            if (httpResponse.code != HttpURLConnection.HTTP_OK) {
                response.code = httpResponse.code
            }

            response
        } catch (e: Exception) {
            // Parsing an empty object yields a fresh instance of the expected response type, which
            // then only carries the error fields set below.
            val errorResponse = gson.fromJson("{}", request.responseType) as BaseResponse
            // An unreachable host gets a localized message; any other exception passes its own
            // message through with the general error code.
            if (e is UnknownHostException) {
                errorResponse.code = BaseResponse.ERROR_UNKNOWN_HOST
                errorResponse.description = getString(R.string.unknown_host)
            } else if (e is IOException) {
                errorResponse.code = BaseResponse.ERROR_GENERAL_ERROR
                errorResponse.description = e.localizedMessage
            } else {
                errorResponse.code = BaseResponse.ERROR_GENERAL_ERROR
                errorResponse.description = e.localizedMessage
            }
            errorResponse
        }

        httpBus.post(baseResponse)
    }

    @Throws(IOException::class)
    private fun makeRequest(
            requestUrl: String,
            requestBody: String?,
            requestMethod: String): HttpResponse {
        val url = URL(requestUrl)
        // This replaces the process-wide default socket factory for HttpsURLConnection. It is
        // redone before every request and also affects any other HTTPS connection opened
        // afterwards.
        setSSLCertificateChecking()
        val connection = url.openConnection() as HttpURLConnection
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept", "application/json")
        // setRequestProperty replaces an earlier value for the same key, so this charset-bearing
        // Content-Type is the one sent.
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        val token = Preferences.authToken
        // The token header is added only when a non-empty token is stored; otherwise the request
        // goes out unauthenticated.
        if (token?.isNotEmpty() == true) {
            connection.setRequestProperty("X-TS-Token", token)
        }
        connection.requestMethod = requestMethod

        // GET requests, and POST requests without a body, send headers only.
        if (requestMethod == METHOD_POST && requestBody != null) {
            // Android's connection allows a POST body without it; the JVM's requires it. The body
            // is buffered, not streamed at a fixed length, so that the JVM's connection still
            // answers a 401 as a response rather than an exception.
            connection.doOutput = true
            connection.outputStream.use { stream ->
                OutputStreamWriter(stream, StandardCharsets.UTF_8).buffered().use {
                    it.write(requestBody)
                    it.flush()
                }
            }
        }

        // Reading responseCode sends the request and waits for the status line, so the body must
        // already be written above.
        val httpResponse = HttpResponse(connection.responseCode)

        // HttpURLConnection throws from inputStream for error statuses, so the error body is read
        // from errorStream instead.
        val connectionStream = try {
            connection.inputStream
        } catch (e: java.io.IOException) {
            connection.errorStream
        }

        connectionStream.use {
            httpResponse.body = HttpResponse.streamToString(it)
        }

        connection.disconnect()

        return httpResponse
    }

    private fun setSSLCertificateChecking() {
        try {
            // Platform trust store, used for the actual chain verification
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init(null as KeyStore?)
            val defaultTrustManager = factory.trustManagers.filterIsInstance<X509TrustManager>().first()

            val trustManagers = arrayOf<TrustManager>(object : X509TrustManager {
                override fun checkClientTrusted(
                        chain: Array<X509Certificate>,
                        authType: String) {
                }

                override fun checkServerTrusted(
                        certificates: Array<X509Certificate>,
                        authType: String) {
                    // The chain is rejected when empty. Otherwise every certificate must be inside
                    // its validity period, and then the platform trust manager verifies the chain
                    // itself.
                    if (certificates.isEmpty()) throw CertificateException(getString(R.string.ssl_cert_error_invalid))
                    certificates.forEach { it.checkValidity() }
                    defaultTrustManager.checkServerTrusted(certificates, authType)
                }

                override fun getAcceptedIssuers(): Array<X509Certificate> {
                    return arrayOf()
                }
            })
            val context = SSLContext.getInstance("TLS")
            context.init(null, trustManagers, SecureRandom())
            // Only KeyManagementException and NoSuchAlgorithmException are caught; in those cases
            // the previous default factory stays in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun makeMultipart(
            requestUrl: String,
            localPath: String,
            requestMethod: String): HttpResponse {
        // The stored auth token is passed as is, including null when none is stored.
        val multipart = MultipartUtility(
                requestUrl,
                "UTF-8",
                Preferences.authToken,
                requestMethod)
        val uploadFile = File(localPath)
        // The file is sent under the form field image, with its bare file name, not the full path,
        // in local_image_path.
        multipart.addFilePart("image", uploadFile)
        multipart.addFormField("local_image_path", uploadFile.name)
        return multipart.finish()
    }

    companion object {
        const val METHOD_GET = "GET"
        const val METHOD_POST = "POST"

        /**
         * Each helper wraps its arguments in a request object and returns whatever
         * sendNetworkRequest returns. The response arrives later on httpBus, not through this
         * return value.
         */
        fun getMasterData(): ComponentName {
            return App.instance.sendNetworkRequest(AnagraphicRequest())
        }

        fun getCalendarData(minDate: LocalDateTime, maxDate: LocalDateTime): ComponentName {
            return App.instance.sendNetworkRequest(CalendarDataRequest(minDate, maxDate))
        }

        fun saveUserData(): ComponentName {
            return App.instance.sendNetworkRequest(SaveUserDataRequest())
        }

        fun uploadExpenceImage(fileUrl: String): ComponentName {
            return App.instance.sendNetworkRequest(UploadImageRequest(fileUrl))
        }

        fun getVersions(): ComponentName {
            return App.instance.sendNetworkRequest(GetVersionsRequest())
        }

        fun checkUdid(udid: String): ComponentName {
            return App.instance.sendNetworkRequest(CheckUdidRequest(udid))
        }

        fun checkUserCompanies(data: String, aespwd: String): ComponentName {
            return App.instance.sendNetworkRequest(UserCompaniesRequest(data, aespwd))
        }

        fun login(aespwd: String, company: String, data: String): ComponentName {
            return App.instance.sendNetworkRequest(LoginRequest(aespwd, company, data))
        }

        fun tsidFirstAuth(digest: String): ComponentName {
            return App.instance.sendNetworkRequest(TsidFirstAuthRequest(digest))
        }

        fun tsidLogin(digest: String, company: String): ComponentName {
            return App.instance.sendNetworkRequest(TsidLoginRequest(digest, company))
        }

        /**
         * Its response is handled as a special case in onHandleIntent, where the raw body is used
         * as the key instead of being parsed by Gson.
         */
        fun getTsxPublicKey(): ComponentName {
            return App.instance.sendNetworkRequest(GetTsxPublicKeyRequest())
        }
    }
}
