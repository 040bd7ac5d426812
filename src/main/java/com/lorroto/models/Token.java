/*
 * Maps the snake_case keys of the token answer onto fields through @SerializedName. Only the
 * access token and the creation time, in seconds since the epoch, are read out.
 */
package com.lorroto.models;

import com.google.gson.annotations.SerializedName;

/**
 * The OAuth token that POST /oauth/token.json answers.
 */
public class Token {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private long expiresIn;
    @SerializedName("created_at")
    private long createdAt;

    public String getAccessToken() {
        return accessToken;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
