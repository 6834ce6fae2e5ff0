/*
 * Plain stand-in for Google Play services sign-in (not served by any registry): it signs in the
 * Google account of the device (AccountManager, account type com.google).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
