/*
 * Pairs a fixed login service client with a session string that is null until it is assigned.
 */
package com.wellaren.context;

import com.wellaren.remote.login.LoginService;

/**
 * The session that the login service gave, kept for the whole app.
 */
public final class LoginSession {
    public String session;
    public final LoginService loginService;

    public LoginSession(LoginService loginService) {
        this.loginService = loginService;
    }
}
