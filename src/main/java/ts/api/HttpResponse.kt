/*
 * Holds an HTTP status code and body text, and its companion reads a whole input stream into one
 * string.
 */
package ts.api

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class HttpResponse(var code: Int = 0) {
    var body: String? = null

    override fun toString(): String {
        return "HttpResponse{" +
                "code=" + code +
                ", body=" + body +
                "}"
    }

    companion object {
        @Throws(IOException::class)
        fun streamToString(inputStream: InputStream?): String {
            val response = StringBuilder()
            // A null stream yields an empty string; otherwise the stream and reader are closed
            // after reading, even if reading throws.
            inputStream?.use { s ->
                BufferedReader(InputStreamReader(s)).use { br ->
                    var responseLine: String?
                    while (br.readLine().apply { responseLine = this } != null) {
                        // readLine strips line terminators and none are added back, so a
                        // multi-line body is joined into a single line.
                        response.append(responseLine)
                    }
                }
            }
            return response.toString()
        }
    }
}
