/*
 * Turns a sign-in request into one JSON POST to the URL given at construction, then copies the
 * reply's status and session strings into a new LoginResult. Network and JSON failures are not
 * caught here; they reach the caller as the declared exceptions.
 */
package com.wellaren.remote.login;

import com.wellaren.data.login.LoginRequest;
import com.wellaren.data.login.LoginResult;
import com.wellaren.remote.JsonClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Client of the login service: sends a provider's sign-in and returns the status and session.
 */
public final class LoginService {
    private final String url;

    public LoginService(String url) {
        this.url = url;
    }

    public LoginResult login(LoginRequest request) throws IOException, JSONException {
        // requestId goes through String.valueOf, so it is always sent as a JSON string whatever
        // its field type.
        JSONObject body = new JSONObject()
                .put("requestId", String.valueOf(request.requestId))
                .put("provider", request.provider)
                .put("idToken", request.idToken)
                .put("name", request.name)
                .put("email", request.email)
                .put("clientId", request.clientId);
        // Only the parsed JSON body of the reply is used; the null third argument is passed
        // through to JsonClient unchanged.
        JSONObject json = JsonClient.post(url, body, null).json;
        LoginResult result = new LoginResult();
        // optString with a null default leaves status or session null when the reply lacks that
        // key, so callers must check for null.
        result.status = json.optString("status", null);
        result.session = json.optString("session", null);
        return result;
    }
}
