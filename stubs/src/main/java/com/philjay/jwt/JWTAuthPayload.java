// Stand-in for PhilJay JWT 1.x com.philjay.jwt.JWTAuthPayload (iss and iat only; subclasses add the other claims).
package com.philjay.jwt;

public class JWTAuthPayload {
    public String iss;
    public long iat;

    public JWTAuthPayload(String iss, long iat) {
        this.iss = iss;
        this.iat = iat;
    }
}
