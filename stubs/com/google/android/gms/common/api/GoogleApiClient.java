/*
 * Plain stand-in for Google Play services sign-in (not served by any registry): it signs in the
 * Google account of the device (AccountManager, account type com.google). With no such account, the
 * connection fails with a resolution that opens the add-account screen.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {
    public static final String ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        /** The stand-in has one API and asks for no scopes: both calls keep the builder as it is. */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Account account;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    /** Answers on the main thread, after the caller returns, as the real client does. */
    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Account[] accounts = AccountManager.get(builder.context).getAccountsByType(ACCOUNT_TYPE);
                if (accounts.length > 0) {
                    // This stub takes the first Google account without asking. With several
                    // accounts and none chosen, Play services instead fails with a resolution that
                    // shows an account picker.
                    account = accounts[0];
                    // Both listeners are called without a null check, so a client built without
                    // them throws here, whereas Play services lets them be left out.
                    builder.callbacks.onConnected(null);
                } else {
                    Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
                            .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { ACCOUNT_TYPE });
                    builder.failedListener.onConnectionFailed(new ConnectionResult(
                            PendingIntent.getActivity(builder.context, 0, addAccount, PendingIntent.FLAG_IMMUTABLE)));
                }
            }
        });
    }

    public void reconnect() {
        account = null;
        connect();
    }

    /** Drops the account and any answer not yet delivered. */
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        account = null;
    }

    public boolean isConnected() {
        return account != null;
    }

    public Account getAccount() {
        return account;
    }
}
