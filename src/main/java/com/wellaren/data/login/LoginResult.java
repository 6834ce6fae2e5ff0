/*
 * Plain holder of a login reply's status and session strings.
 */
package com.wellaren.data.login;

public final class LoginResult {
    public String status;
    public String session;
}
