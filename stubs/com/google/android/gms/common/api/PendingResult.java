/*
 * Plain stand-in for Google Play services sign-in (not served by any registry): it signs in the
 * Google account of the device (AccountManager, account type com.google).
 * A pending result is answered on the main thread once a callback is set.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        // Each call here posts the answer again, whereas Play services accepts only one callback
        // per result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
