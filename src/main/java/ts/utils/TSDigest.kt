/*
 * Builds encrypted request payloads for a login and for a token check. Each public entry point
 * fills a string map with the app code, email, request fields and the current epoch-millisecond
 * time. It then adds an upper-case hex MD5 MAC over those fields plus the app identifier. The map
 * is serialised with gson, AES-CBC encrypted and returned as Base64 without line breaks. Key, IV,
 * identifier and default app code come from string resources, so init must run before any other
 * call.
 */
package ts.utils

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.time.Instant
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import ts.R
import ts.gson
import java.nio.charset.StandardCharsets

object TSDigest {
    private const val KAppCode = "AppCode"
    private const val KEmail = "Email"
    private const val kPassword = "Password"
    private const val kRequestDate = "RequestDate"
    private const val kMac = "MAC"
    private const val kToken = "Token"
    private const val kSessionToken = "SessionToken"

    /**
     * Set only by init; reading any of these before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var TSID_ISP_AES_IV: String
    private lateinit var TSID_ISP_AES_KEY: String
    private lateinit var TSID_ISP_APP_IDENTIFIER: String
    private lateinit var TSID_ISP_APP_CODE: String

    fun init(context: Context) {
        TSID_ISP_AES_IV = context.getString(R.string.tsid_iv)
        TSID_ISP_AES_KEY = context.getString(R.string.tsid_key)
        TSID_ISP_APP_IDENTIFIER = context.getString(R.string.tsid_app)
        TSID_ISP_APP_CODE = context.getString(R.string.tsid_code)
    }

    /**
     * Returns an empty string if encryption throws. The default code is read when the call is
     * made, and prepareLogin runs outside the try, so calling before init throws to the caller.
     */
    fun getDigest(
        email: String,
        password: String,
        code: String = TSID_ISP_APP_CODE,
    ): String {
        val data = prepareLogin(email, password, code)
        return try {
            encrypt(data)
        } catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }
    }

    /**
     * Same flow as getDigest but for token data, returning null instead of an empty string when
     * encryption throws.
     */
    fun getVerifyToken(
        email: String,
        token: String,
        sessionToken: String,
        code: String,
    ): String? {
        var result: String? = null
        val data = prepareVerifyData(email, token, sessionToken, code)
        try {
            result = encrypt(data)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    private fun encrypt(data: Map<String, String>): String {
        val json = gson.toJson(data)
        val cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING")
        // The UTF-8 bytes of the key must be 16, 24 or 32 long and the IV 16 long, or cipher.init
        // throws, which both public callers catch.
        val keySpec = SecretKeySpec(TSID_ISP_AES_KEY.toByteArray(StandardCharsets.UTF_8), "AES")
        val ivSpec = IvParameterSpec(TSID_ISP_AES_IV.toByteArray(StandardCharsets.UTF_8))
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        val bytes = cipher.doFinal(json.toByteArray(StandardCharsets.ISO_8859_1))
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    private fun prepareLogin(
        email: String,
        password: String,
        appCode: String,
    ): Map<String, String> {
        val data = mutableMapOf<String, String>()
        data[KAppCode] = appCode
        data[KEmail] = email
        data[kPassword] = password
        // RequestDate must be stored before mac runs, because mac reads it back from the map; a
        // missing key would be concatenated as the text null.
        data[kRequestDate] = Instant.now().toEpochMilli().toString()
        data[kMac] = mac(data, false)
        return data
    }

    private fun prepareVerifyData(
        email: String,
        token: String,
        sessionToken: String,
        appCode: String,
    ): Map<String, String> {
        val data = mutableMapOf<String, String>()
        data[KAppCode] = appCode
        data[KEmail] = email
        data[kToken] = token
        data[kSessionToken] = sessionToken
        data[kRequestDate] = Instant.now().toEpochMilli().toString()
        data[kMac] = mac(data, true)
        return data
    }

    private fun md5(input: String): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            md.reset()
            md.update(input.toByteArray(StandardCharsets.UTF_8))
            val messageDigest = md.digest()
            // Two hex digits per digest byte, so 32 characters for MD5's 16 bytes.
            val hexString = StringBuilder(messageDigest.size shl 1)
            for (b in messageDigest) {
                // For byte 0xAB, (0xAB and 0xF0) shr 4 is 10, giving 'a', and 0xAB and 0x0F is 11,
                // giving 'b'; masking after toInt drops the sign extension of negative bytes.
                hexString.append(Character.forDigit(b and 0xF0 shr 4, 16))
                hexString.append(Character.forDigit(b and 0x0F, 16))
            }

            hexString.toString()
        } catch (ex: NoSuchAlgorithmException) {
            ex.printStackTrace()
            // If MD5 is unavailable, the raw input is returned in place of the hash.
            input
        }
    }

    // Upper-case MD5 of the request fields followed by the app identifier
    private fun mac(
        data: Map<String, String>,
        isVerify: Boolean,
    ): String {
        // The verify variant swaps Password for Token and SessionToken; the field order is fixed
        // by these concatenations.
        val macInput: String = if (!isVerify) {
            (data[KAppCode] +
                    data[KEmail] +
                    data[kPassword] +
                    data[kRequestDate] +
                    TSID_ISP_APP_IDENTIFIER)
        } else {
            (data[KAppCode] +
                    data[KEmail] +
                    data[kToken] +
                    data[kSessionToken] +
                    data[kRequestDate] +
                    TSID_ISP_APP_IDENTIFIER)
        }
        // Round-tripping through US-ASCII turns each non-ASCII character into '?', so only ASCII
        // text is hashed; uppercase then maps hex digits a–f to A–F.
        return md5(String(macInput.toByteArray(StandardCharsets.US_ASCII), StandardCharsets.US_ASCII)).uppercase()
    }

    /**
     * These helpers let md5 mask Byte values against Int constants, widening each Byte with toInt
     * first.
     */
    infix fun Byte.and(that: Byte): Int = toInt() and that.toInt()

    infix fun Byte.and(that: Int): Int = toInt() and that

    infix fun Int.and(that: Byte): Int = this and that.toInt()
}
