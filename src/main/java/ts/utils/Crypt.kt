/*
 * Holds the encryption helpers that Auth.authData uses to build a hybrid envelope. A random hex
 * key encrypts the payload with AES-CBC, and an RSA public key encrypts that key. Both ciphers
 * return their output as Base64 with no line breaks.
 */
package ts.utils

import android.util.Base64

import java.io.StringReader
import java.security.PublicKey
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter

object Crypt {

    /**
     * Returns two hex digits per byte, so the default length of 16 gives a 32-character string.
     */
    fun generateKey(length: Int = 16): String {
        return ByteArray(length).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02X".format(it) }
    }

    object AES {
        /**
         * The key and IV strings are used as their UTF-8 bytes, so the key must come to 16, 24 or
         * 32 bytes and the IV to 16, or init throws.
         */
        fun encrypt(key: String, input: String, iv: String = "0000000000000000"): String {
            val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val aesKey = SecretKeySpec(key.toByteArray(), "AES")
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, IvParameterSpec(iv.toByteArray()))
            val result = cipher.doFinal(input.toByteArray())
            return Base64.encodeToString(result, Base64.NO_WRAP)
        }
    }

    object RSA {

        fun encrypt(pem: String, plainText: String) : String{
            val cipher: Cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            // Literal backslash-n sequences are turned into real newlines so a PEM kept on one
            // escaped line still parses.
            PEMParser(StringReader(pem.replace("\\n", "\n"))).use { pemParser ->
                val publicKeyInfo: SubjectPublicKeyInfo = pemParser.readObject() as SubjectPublicKeyInfo
                val publicKey: PublicKey = JcaPEMKeyConverter().getPublicKey(publicKeyInfo)
                cipher.init(Cipher.ENCRYPT_MODE, publicKey)
                // PKCS#1 padding caps the plaintext at the key size minus 11 bytes, for example
                // 245 bytes for a 2048-bit key.
                val result = cipher.doFinal(plainText.toByteArray())
                return Base64.encodeToString(result, Base64.NO_WRAP)
            }
        }
    }
}
