// Stand-in for PhilJay JWT 1.x com.philjay.jwt.JsonDecoder.
package com.philjay.jwt;

public interface JsonDecoder<H, P> {
    H headerFrom(String json);

    P payloadFrom(String json);
}
