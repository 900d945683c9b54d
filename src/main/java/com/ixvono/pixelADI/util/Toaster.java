/*
 * Shows toasts at once through Toast.makeText, so callers need a thread with a Looper; showError
 * adds an "Error: " prefix, so callers pass the bare message.
 */
package com.ixvono.pixelADI.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts: a short one for confirmations, long ones for information and errors.
 */
public class Toaster {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, String message) {
        Toast.makeText(context, "Error: " + message, Toast.LENGTH_LONG).show();
    }
}
