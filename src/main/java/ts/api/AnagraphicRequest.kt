/*
 * Describes a body-less POST to Urls.anagraphic, parsed as AnagraphicResponse; construction throws
 * if that URL is null.
 */
package ts.api

class AnagraphicRequest : BaseRequest() {
    override val url: String = Urls.anagraphic!!

    override val responseType: Class<AnagraphicResponse>
        get() = AnagraphicResponse::class.java

    override val body: String?
        get() = null

    override val method: String
        get() = "POST"
}
