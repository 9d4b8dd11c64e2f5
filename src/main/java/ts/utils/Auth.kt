/*
 * Builds the browser login address for an OAuth authorization-code flow with a PKCE challenge,
 * reads the signed-in user from the ID token the identity service returns, and wraps that token
 * for the backend. loginURL must run before state or codeVerifier are read. It stores both in this
 * singleton so that a later step can check the returned state and send the verifier. authData
 * encrypts the token and a request time with a fresh AES key, then encrypts that key with the
 * server's RSA public key.
 */
package ts.utils

import android.net.Uri
import android.util.Base64

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.philjay.jwt.Base64Decoder
import com.philjay.jwt.JWT
import com.philjay.jwt.JWTAuthHeader
import com.philjay.jwt.JWTToken
import com.philjay.jwt.JsonDecoder

import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale

import kotlin.random.asKotlinRandom

import ts.api.TokenResponse
import ts.gson
import ts.models.TSID

/**
 * Each byte becomes two uppercase hex digits, so the 16 random bytes used for state give a
 * 32-character string.
 */
internal fun ByteArray.toHex(): String {
    return joinToString("") { "%02X".format(it) }
}

/**
 * Uses the URL-safe alphabet with no padding or line breaks, so 32 bytes encode to 43 characters
 * that can go straight into a query parameter.
 */
internal fun ByteArray.toBase64(): String {
    return Base64.encodeToString(this, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}

object Auth {
    /**
     * Set only by loginURL, and each call overwrites both values, so only the latest login attempt
     * can be completed; reading either before the first call throws.
     */
    lateinit var state: String
    lateinit var codeVerifier: String
    val REDIRECT: Uri = Uri.parse("tstsapp://login")
    const val CLIENT_ID = "YOUR_CLIENT_ID"
    // The identity service's address; settable so that another server can take its place
    var identityUrl = "https://identity.vendor.example"

    fun loginURL(): Uri {
        val rnd = SecureRandom().asKotlinRandom()

        state = rnd.nextBytes(16).toHex()
        codeVerifier = rnd.nextBytes(32).toBase64()

        val digest = MessageDigest.getInstance("SHA256")
        digest.reset()
        // The challenge is the base64url SHA-256 of the verifier's ASCII bytes, as the S256 method
        // below declares.
        val challenge = digest.digest(codeVerifier.toByteArray(StandardCharsets.US_ASCII)).toBase64()

        val builder = Uri.Builder()
        // Only the scheme and authority are taken from identityUrl, so any path in it is dropped
        // and connect/authorize always sits at the server root.
        Uri.parse(identityUrl).run {
            builder.scheme(scheme)
            builder.encodedAuthority(encodedAuthority)
        }
        return builder.appendPath("connect")
            .appendPath("authorize")
            .appendQueryParameter("culture", Locale.getDefault().country)
            .appendQueryParameter("client_id", CLIENT_ID)
            .appendQueryParameter("state", state)
            .appendQueryParameter("code_challenge", challenge)
            .appendQueryParameter("code_challenge_method", "S256")
            .appendQueryParameter("scope", "openid profile")
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", REDIRECT.toString())
            .build()
    }

    /**
     * Returns null when the response has no id_token or when JWT.decode yields null; otherwise the
     * token's payload is parsed by Gson into TSID.
     */
    fun loadToken(response: TokenResponse): TSID? {
        val gson: Gson = GsonBuilder().create()

        val decoder = object : Base64Decoder {
            override fun decode(string: String): ByteArray {
                // The URL_SAFE flag lets the JWT's base64url segments, which use - and _ and
                // usually have no padding, be decoded.
                return Base64.decode(string, Base64.URL_SAFE)
            }

            override fun decode(bytes: ByteArray): ByteArray {
                return Base64.decode(bytes, Base64.URL_SAFE)
            }

        }

        val jsonDecoder = object : JsonDecoder<JWTAuthHeader, TSID> {
            override fun headerFrom(json: String): JWTAuthHeader {
                return gson.fromJson(json, JWTAuthHeader::class.java)
            }

            override fun payloadFrom(json: String): TSID {
                return gson.fromJson(json, TSID::class.java)
            }
        }

        return response.id_token?.let {
            val jwt: JWTToken<JWTAuthHeader, TSID>? = JWT.decode(it, jsonDecoder, decoder)
            jwt?.payload
        }
    }

    /**
     * Returns the AES-encrypted JSON first and the RSA-encrypted key second; callers depend on
     * that order.
     */
    fun authData(idToken: String, rsaKey: String): Pair<String, String> {
        // generateKey gives 32 hex characters, and Crypt.AES uses those 32 character bytes as the
        // key, which makes it a 256-bit AES key.
        val symmetricKey: String = Crypt.generateKey()
        val data: String = gson.toJson(mapOf(
            "idtoken" to idToken,
            "reqtime" to DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
                .withZone(ZoneId.of("UTC"))
                .format(ZonedDateTime.now())
        ))
        val encryptedData: String = Crypt.AES.encrypt(symmetricKey, data)
        val encryptedKey: String = Crypt.RSA.encrypt(rsaKey, symmetricKey)
        return Pair(encryptedData, encryptedKey)
    }

}
