// Stand-in for PhilJay JWT 1.x com.philjay.jwt.JWTToken: a decoded header and payload.
package com.philjay.jwt;

public class JWTToken<H, P> {
    private final H header;
    private final P payload;

    public JWTToken(H header, P payload) {
        this.header = header;
        this.payload = payload;
    }

    public H getHeader() {
        return header;
    }

    public P getPayload() {
        return payload;
    }
}
