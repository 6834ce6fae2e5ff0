/*
 * Writes an exception and its stack trace to the Android error log under one fixed tag.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Exception e) {
        // String.valueOf turns a null message into the text "null".
        Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
    }
}
