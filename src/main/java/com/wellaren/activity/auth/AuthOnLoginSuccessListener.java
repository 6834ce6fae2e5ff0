package com.wellaren.activity.auth;

/**
 * Marks the activity that the login and sign-up fragments may be shown in.
 */
public interface AuthOnLoginSuccessListener {
}
