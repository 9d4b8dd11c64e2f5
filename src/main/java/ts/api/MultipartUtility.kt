package ts.api

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import ts.api.HttpResponse.Companion.streamToString

/**
 * <h1>Multipart Requests</h1>
 * <br />Questa classe serve per effettuare chiamate di tipo Multipart
 * di richieste HTTP. Utilizzata per inviare allegati al server.
 */
class MultipartUtility
/**
 * Inizializza la richiesta di tipo Multipart
 *
 * @param requestURL Url di chiamata del server
 * @param charset    Charset della richiesta
 * @throws IOException In caso di errore di connessione
 */
@Throws(IOException::class)
constructor(
    requestURL: String?,
    /**
     * Charset per la richiesta
     */
    private val charset: String,
    authToken: String?,
    requestMethod: String?
) {
    /**
     * Separatore delle richieste Multipart
     */
    private val boundary: String

    /**
     * Connessione a Url di chiamata
     */
    private val connection: HttpURLConnection

    /**
     * Scrittore degli output
     */
    private val writer: PrintWriter

    /**
     * Output Stream per inviare i contenuti al server
     */
    private val output: OutputStream


    /**
     * Aggiunge un Campo di Form nella richiesta
     *
     * @param name  Nome del Field
     * @param value Valore per il Field
     */
    fun addFormField(name: String, value: String?) {
        writer.append("--$boundary").append(LINE_FEED)
        writer.append("Content-Disposition: form-data; name=\"$name\"")
            .append(LINE_FEED)
        writer.append("Content-Type: text/plain; charset=$charset")
            .append(LINE_FEED)
        writer.append(LINE_FEED)
        writer.append(value).append(LINE_FEED)
        writer.flush()
    }

    /**
     * Aggiunge il File a campo `fieldName`
     *
     * @param fieldName  Nome del File del Field
     * @param uploadFile File da allegare al Field
     * @throws IOException Errori di Scrittura file
     */
    @Throws(IOException::class)
    fun addFilePart(fieldName: String, uploadFile: File) {
        val fileName = uploadFile.name
        // A missing file is silently skipped with no part written, so the server never sees that
        // field.
        if (!uploadFile.exists()) return
        writer.append("--$boundary").append(LINE_FEED)
        writer.append(
            ("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                    + fileName + "\"")
        )
            .append(LINE_FEED)
        // guessContentTypeFromName returns null for unknown extensions, which are sent as
        // generic binary data.
        writer.append(
            "Content-Type: "
                    + (URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream")
        )
            .append(LINE_FEED)
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED)
        writer.append(LINE_FEED)
        // Headers must be flushed through the writer before raw bytes go to output, or the file
        // bytes would come before them.
        writer.flush()
        try {
            // Only the file stream is closed here; output belongs to the connection and must stay
            // open for later parts and finish().
            FileInputStream(uploadFile).use { inputStream ->
                inputStream.copyTo(output)
                output.flush()
            } // Note: do not close output stream!
            writer.append(LINE_FEED)
            writer.flush()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Aggiunge un'intestazione alla richiesta
     *
     * @param name  Nome del campo nell'Header
     * @param value Valore del campo nell'Header
     */
    fun addHeaderField(name: String, value: String) {
        // Writes into the body stream, not HTTP headers, because the connection was already opened
        // for output in init.
        writer.append("$name: $value").append(LINE_FEED)
        writer.flush()
    }

    /**
     * Completa la richiesta e aspetta la risposta da parte del server
     *
     * @return `HttpResponse` Oggetto che contiene la risposta dal server
     * @throws IOException Errori di scrittura
     */
    @Throws(IOException::class)
    fun finish(): HttpResponse {
        // The closing boundary ends with "--"; any parts added after this are lost.
        writer.append("--$boundary--").append(LINE_FEED)
        writer.close()
        // Reading responseCode sends the request and waits for the reply.
        val response = HttpResponse(connection.responseCode)


        val responseStream = try {
            connection.inputStream
        } catch (e: IOException) {
            // For error statuses inputStream throws, so the body is read from errorStream, which
            // may be null.
            connection.errorStream
        }


        // A null stream gives an empty body through streamToString.
        responseStream.use { inputStream -> response.body = streamToString(inputStream) }

        connection.disconnect()


        return response
    }

    companion object {
        /**
         * Multipart needs CRLF line endings between headers and parts.
         */
        private const val LINE_FEED = "\r\n"
    }

    /**
     * Inizializza la richiesta
     */
    init {
        // Boundary basato sul timestamp corrente
        boundary = "===" + System.currentTimeMillis() + "==="


        connection = URL(requestURL).openConnection() as HttpURLConnection
        // The HTTP method is set before outputStream is opened below, since it cannot be changed
        // afterwards.
        connection.requestMethod = requestMethod
        connection.useCaches = false
        connection.doOutput = true
        connection.doInput = true
        connection.setRequestProperty(
            "Content-Type",
            "multipart/form-data; boundary=$boundary"
        )
        connection.setRequestProperty("X-TS-Token", authToken)
        connection.setRequestProperty("Accept", "application/json")
        // Opening outputStream here connects immediately, so the constructor can throw
        // IOException.
        output = connection.outputStream
        // Autoflush is set, but append does not trigger it; every writer method flushes
        // explicitly.
        writer = PrintWriter(
            OutputStreamWriter(output, charset),
            true
        )
    }
}
