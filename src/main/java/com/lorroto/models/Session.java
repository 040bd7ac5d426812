/*
 * Pairs the OAuth token with a username, serialises the token with Gson for storage, and judges
 * validity only by the token's age.
 */
package com.lorroto.models;

import com.google.gson.Gson;
import com.jalleVia.LorroToApp;

public class Session {
    private Token token;
    private String username;

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTokenJson() {
        // Returns null when no token is set, so callers can tell there is nothing to save.
        return token == null ? null : new Gson().toJson(token);
    }

    /**
     * Valid while the token is younger than LorroToApp.SESSION_TIMEOUT.
     */
    public boolean isValid() {
        // createdAt is in seconds, so it is scaled to milliseconds. A token created 60 s ago gives
        // 60000 ms, which is compared against SESSION_TIMEOUT. A null token is never valid.
        return token != null
                && System.currentTimeMillis() - token.getCreatedAt() * 1000 < LorroToApp.SESSION_TIMEOUT;
    }
}
