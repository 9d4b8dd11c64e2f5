@file:JvmName("AuthKt")

package ts.utils

import android.util.Base64

internal fun ByteArray.toHex(): String {
    return joinToString("") { "%02X".format(it) }
}

internal fun ByteArray.toBase64(): String {
    return Base64.encodeToString(this, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
