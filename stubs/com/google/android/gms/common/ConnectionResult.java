/*
 * Plain stand-in for Google Play services sign-in (not served by any registry): it signs in the
 * Google account of the device (AccountManager, account type com.google).
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * Keeps no error code, unlike Play services' ConnectionResult, which carries one.
 */
public final class ConnectionResult {
    private final PendingIntent resolution;

    public ConnectionResult(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
