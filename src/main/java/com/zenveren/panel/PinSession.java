/*
 * Keeps an access-code session in private shared preferences, bound to the device's ANDROID_ID,
 * and checks or refreshes it. save stores the code, its expiry in epoch milliseconds, the raw
 * expiry text and the device id. isValid checks those without the network and wipes them once the
 * expiry has passed. revalidateAsync asks PinApi on a background thread, then either re-saves the
 * server's expiry or clears the session and posts a callback to the main thread.
 */
package com.zenveren.panel;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class PinSession {
    private static final String PREFS = "zenveren_panel_auth";
    private static final String KEY_VALID_UNTIL = "valid_until_ms";
    private static final String KEY_CODE = "access_code";
    private static final String KEY_EXPIRES_AT = "expires_at";
    private static final String KEY_DEVICE = "bound_device_id";

    private PinSession() {
    }

    /**
     * Going through the application context means every caller reaches the same preferences file,
     * whatever context it holds.
     */
    public static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getDeviceId(Context ctx) {
        ContentResolver resolver = ctx.getApplicationContext().getContentResolver();
        return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
    }

    /** Checks for a valid local session bound to this device (no network). */
    public static boolean isValid(Context ctx) {
        SharedPreferences prefs = prefs(ctx);
        String code = prefs.getString(KEY_CODE, null);
        if (code == null || code.isEmpty()) {
            return false;
        }
        String boundDevice = prefs.getString(KEY_DEVICE, "");
        String deviceId = getDeviceId(ctx);
        // A null device id is compared as empty, matching how save stores it, so a device without
        // an id still matches its own saved session.
        if (!boundDevice.equals(deviceId != null ? deviceId : "")) {
            return false;
        }
        long validUntil = prefs.getLong(KEY_VALID_UNTIL, 0L);
        // Zero means the key was never written, so the session is rejected without clearing
        // anything.
        if (validUntil <= 0) {
            return false;
        }
        if (validUntil <= System.currentTimeMillis()) {
            // commit writes synchronously, so the expired session is gone before this returns
            // false.
            prefs.edit().clear().commit();
            return false;
        }
        return true;
    }

    public static void clear(Context ctx) {
        prefs(ctx).edit().clear().commit();
    }

    public static String getSavedCode(Context ctx) {
        return prefs(ctx).getString(KEY_CODE, null);
    }

    /**
     * commit rather than apply makes the new values visible to an isValid call made right after
     * this returns.
     */
    public static void save(Context ctx, String code, long validUntilMs, String expiresAt) {
        String deviceId = getDeviceId(ctx);
        prefs(ctx).edit()
                .putString(KEY_CODE, code)
                .putLong(KEY_VALID_UNTIL, validUntilMs)
                .putString(KEY_EXPIRES_AT, expiresAt != null ? expiresAt : "")
                .putString(KEY_DEVICE, deviceId != null ? deviceId : "")
                .commit();
    }

    public static long parseExpiresAt(String expiresAt) {
        if (expiresAt == null || expiresAt.trim().isEmpty()) {
            return 0L;
        }
        String s = expiresAt.trim();
        try {
            // Input of 19 or more characters is read as date and time in the device's zone, and
            // anything after the nineteenth character is ignored.
            if (s.length() >= 19) {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                fmt.setTimeZone(TimeZone.getDefault());
                Date d = fmt.parse(s.substring(0, 19));
                return d != null ? d.getTime() : 0L;
            }
            // Input of 10 to 18 characters is read as a date only; its local midnight plus
            // 86,399,999 ms gives the end of that day.
            if (s.length() >= 10) {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                fmt.setTimeZone(TimeZone.getDefault());
                Date d = fmt.parse(s.substring(0, 10));
                if (d != null) {
                    // A date-only value stays valid until the last millisecond of that day.
                    return d.getTime() + (24L * 60 * 60 * 1000) - 1;
                }
            }
        } catch (Exception ignored) {
        }
        // Unparseable text falls through to 0, the same result as null or blank input.
        return 0L;
    }

    /** Revalidates online and clears the session if the server rejects it. */
    public static void revalidateAsync(final Context ctx, final Runnable onInvalid) {
        // With no saved code the session is invalid at once, and onInvalid runs synchronously on
        // the caller's thread.
        final String code = getSavedCode(ctx);
        if (code == null || code.isEmpty()) {
            if (onInvalid != null) {
                onInvalid.run();
            }
            return;
        }
        // Only the application context is captured by the background thread.
        final Context app = ctx.getApplicationContext();
        new Thread(
                new Runnable() {
                    public void run() {
                        PinApi.Result result = PinApi.validate(app, code, getDeviceId(app));
                        // Success keeps the same code, stores the server's new expiry and re-binds
                        // the session to the current device id.
                        if (result.ok) {
                            save(app, code, result.validUntilMs, result.expiresAt);
                            return;
                        }
                        // Only the reasons listed in dropSession clear the session; any other
                        // failure, including a null reason, leaves it stored.
                        if (dropSession(result.reason)) {
                            clear(app);
                            if (onInvalid != null) {
                                // onInvalid is posted to the main looper, so it runs on the UI
                                // thread rather than this worker thread.
                                Handler main = new Handler(Looper.getMainLooper());
                                main.post(onInvalid);
                            }
                        }
                    }
                })
                .start();
    }

    /**
     * Maps a server reason string to whether the local session must be discarded; null or
     * unrecognised reasons return false.
     */
    private static boolean dropSession(String reason) {
        return "expired".equals(reason)
                || "not_found".equals(reason)
                || "invalid".equals(reason)
                || "blocked".equals(reason)
                || "device_limit".equals(reason)
                || "device_mismatch".equals(reason);
    }
}
