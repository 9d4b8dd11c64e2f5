// Stand-in for PhilJay JWT 1.x com.philjay.jwt.Base64Decoder.
package com.philjay.jwt;

public interface Base64Decoder {
    byte[] decode(String string);

    byte[] decode(byte[] bytes);
}
