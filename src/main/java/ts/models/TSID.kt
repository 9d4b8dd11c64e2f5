/*
 * Holds the claims of a decoded JWT. iss and iat go only to the JWTAuthPayload superclass, and
 * every other claim becomes a read-only property here.
 */
package ts.models

import com.philjay.jwt.JWTAuthPayload

class TSID(
    val nbf: Long,
    val exp: Long,
    iss: String,
    val aud: String,
    iat: Long,
    val at_hash: String,
    val s_hash: String,
    val sid: String,
    val sub: String,
    val auth_time: Long,
    val idp: String,
    val session_token: String,
    val name: String,
    val given_name: String,
    val family_name: String,
    val email: String,
    val ncs_id: String,
    val amr: Array<String>,
) : JWTAuthPayload(iss, iat)
