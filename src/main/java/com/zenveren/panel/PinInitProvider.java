/*
 * Holds one static helper that cancels every notification this app has posted, through the system
 * NotificationManager; the private constructor prevents instances.
 */
package com.zenveren.panel;

import android.app.NotificationManager;
import android.content.Context;

public final class PinInitProvider {
    private PinInitProvider() {
    }

    /** Clears the app's notifications. */
    public static void clearNotifications(Context ctx) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // When the service is unavailable, nothing is cancelled.
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
