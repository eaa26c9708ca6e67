package app.spotify.music

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zenveren.panel.PinSession
import org.robolectric.Robolectric

/**
 * Starts MainActivity behind the licence gate (a saved session), as a returning user would, and waits until the
 * stand-in licence server's refusal has ended that session; tests then compose what they try in that Hilt activity.
 */
internal fun launchBehindGate(): MainActivity {
    val ctx: Context = ApplicationProvider.getApplicationContext()
    setLockUrl("http://127.0.0.1:9/")
    PinSession.save(ctx, "123456", System.currentTimeMillis() + 3_600_000, "2099-01-01")
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor { PinSession.getSavedCode(ctx) == null }
    idle()
    return activity
}
