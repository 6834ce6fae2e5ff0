/*
 * Plain stand-in for Google Play services sign-in (not served by any registry): it signs in the
 * Google account of the device (AccountManager, account type com.google).
 * Tokens are the ones the device's account manager holds for the account and scope.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, GoogleAuthException {
        try {
            // When the account needs the user's consent, this stub notifies and then throws
            // GoogleAuthException, whereas Play services throws its subclass
            // UserRecoverableAuthException.
            String token = AccountManager.get(context).blockingGetAuthToken(account, scope, true);
            if (token == null) {
                throw new GoogleAuthException("No token for " + account.name);
            }
            return token;
        } catch (OperationCanceledException | AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
    }
}
