/*
 * Plain mutable holder of a login request's fields, with no behaviour of its own.
 */
package com.wellaren.data.login;

import java.util.UUID;

public final class LoginRequest {
    public UUID requestId;
    public String provider;
    public String idToken;
    public String name;
    public String email;
    public String clientId;
}
