/*
 * Keeps one Session in memory and mirrors it into the "session" preference file as token JSON plus
 * username. At application start, recoverSession loads the saved values. create asks the token
 * endpoint for a client-credentials token, and its success handler replaces the session and saves
 * it. The Retrofit interceptor reads isValid and getAccessToken on every request.
 */
package com.lorroto.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.lorroto.models.Session;
import com.lorroto.models.Token;
import com.jalleVia.LorroToApp;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SessionService {
    private static SessionService mInstance = null;
    private static Session mSession = null;

    static {
        mInstance = new SessionService();
    }

    private SessionService() {
    }

    public static SessionService getInstance() {
        // The Session is created here, not in the static block, so the instance methods depend on
        // getInstance having been called. Every shown path reaches them through getInstance.
        if (mSession == null) {
            mSession = new Session();
        }
        return mInstance;
    }

    public boolean isValid() {
        Log.i("----- session:", mSession.toString());
        return mSession.isValid();
    }

    private static final String SP_NAME = "session";

    public void recoverSession() {
        SharedPreferences sp =
                LorroToApp.getInstance().
                        getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String json = sp.getString("tokenJson", null);
        String username = sp.getString("username", null);
        Gson gson = new Gson();
        // With nothing saved, json is null, Gson returns null for null input, and the session gets
        // a null token.
        Token token = gson.fromJson(json, Token.class);
        // Recovering also writes the values back, since updateSession always calls save.
        updateSession(token, username);
    }

    public void updateSession(Token token, String username) {
        mSession.setToken(token);
        mSession.setUsername(username);
        save();
    }

    public void save() {
        SharedPreferences sp =
                LorroToApp.getInstance().
                        getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("tokenJson", mSession.getTokenJson());
        editor.putString("username", mSession.getUsername());
        editor.commit();
        Log.i("----- session:", mSession.toString());
    }

    public void create() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "client_credentials");
        params.put("client_id", LorroToApp.getInstance().getApiClientId());
        params.put("client_secret", LorroToApp.getInstance().getApiClientSecret());

        LorroToApp.getApi().token(params, new Callback<Token>() {
            @Override
            public void success(Token token, Response response) {
                // The username is passed as null, so a successful token request clears the stored
                // username. The failure callback does nothing, which leaves the session as it was.
                SessionService.getInstance().updateSession(token, null);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public String getAccessToken() {
        String accessToken = "";
        // Returns an empty string rather than null when no token is held.
        if (mSession.getToken() != null) {
            accessToken = mSession.getToken().getAccessToken();
        }
        return accessToken;
    }
}
