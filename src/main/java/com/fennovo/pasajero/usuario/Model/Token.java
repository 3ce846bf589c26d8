/*
 * Wraps one device token string, with an empty constructor for bean-style mapping.
 */
package com.fennovo.pasajero.usuario.Model;

public class Token {
    private String token;

    public Token() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
