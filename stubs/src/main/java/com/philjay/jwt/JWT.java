// Stand-in for PhilJay JWT 1.x com.philjay.jwt.JWT (decode only). The signature is NOT verified: the token's
// header and payload are only base64url-decoded and parsed.
package com.philjay.jwt;

import java.nio.charset.StandardCharsets;

public final class JWT {
    private JWT() {
    }

    /** Returns null for a token that is not three dot-separated parts or whose parts do not decode. */
    public static <H, P> JWTToken<H, P> decode(String token, JsonDecoder<H, P> jsonDecoder, Base64Decoder decoder) {
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) return null;
        try {
            H header = jsonDecoder.headerFrom(new String(decoder.decode(parts[0]), StandardCharsets.UTF_8));
            P payload = jsonDecoder.payloadFrom(new String(decoder.decode(parts[1]), StandardCharsets.UTF_8));
            return header == null || payload == null ? null : new JWTToken<>(header, payload);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
