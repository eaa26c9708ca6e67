/*
 * Checks that a saved PIN session is bound to the device id and expires, and how parseExpiresAt
 * reads date-only, timestamped, unreadable and null values.
 */
package com.zenveren.panel

import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PinSessionTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test fun sessionIsBoundToDeviceAndExpires() {
        assertFalse(PinSession.isValid(ctx))
        // An expiry one minute ahead keeps the session valid while the device id is unchanged.
        PinSession.save(ctx, "123456", System.currentTimeMillis() + 60_000, "2099-01-01")
        assertTrue(PinSession.isValid(ctx))
        // another device id no longer matches the bound one
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "other-device")
        assertFalse(PinSession.isValid(ctx))
        // an expired session is wiped
        PinSession.save(ctx, "123456", System.currentTimeMillis() - 1, "")
        assertFalse(PinSession.isValid(ctx))
        assertNull(PinSession.getSavedCode(ctx))
    }

    @Test fun parsesExpiry() {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2030-05-01")!!.time
        // A date-only value becomes the last millisecond of that day: local midnight plus
        // 86,400,000 ms, minus 1.
        assertEquals(day + 24L * 60 * 60 * 1000 - 1, PinSession.parseExpiresAt("2030-05-01"))
        val exact = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2030-05-01 10:20:30")!!.time
        // The fractional seconds and the trailing suffix give the same instant as the
        // seconds-precision form parsed by the default-zone formatter.
        assertEquals(exact, PinSession.parseExpiresAt("2030-05-01 10:20:30.000Z"))
        // Unreadable text and null both yield 0.
        assertEquals(0L, PinSession.parseExpiresAt("soon"))
        assertEquals(0L, PinSession.parseExpiresAt(null))
    }
}
