// Stand-in for PhilJay JWT 1.x com.philjay.jwt.JWTAuthHeader; plain fields filled by Gson.
package com.philjay.jwt;

public class JWTAuthHeader {
    public String alg;
    public String typ;
    public String kid;
}
