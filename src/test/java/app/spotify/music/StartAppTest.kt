/*
 * Starts MainActivity from the launcher intent under Robolectric with native graphics, and checks
 * the PIN screen, the check of a saved code on start, that each view model can be obtained from
 * the activity, and the remote lock answer from a local HTTP server. The shared helpers below idle
 * the main looper, poll a condition, walk a view tree for its visible texts and save screenshots.
 * setLockUrl rewrites a static field by reflection, so each test decides which address the lock
 * check reaches.
 */
package app.spotify.music

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.spotify.music.ui.viewmodel.AlbumViewModel
import app.spotify.music.ui.viewmodel.AlternativeSearchViewModel
import app.spotify.music.ui.viewmodel.ArtistViewModel
import app.spotify.music.ui.viewmodel.CategoryViewModel
import app.spotify.music.ui.viewmodel.HomeViewModel
import app.spotify.music.ui.viewmodel.LibraryViewModel
import app.spotify.music.ui.viewmodel.LikedSongsViewModel
import app.spotify.music.ui.viewmodel.LyricsViewModel
import app.spotify.music.ui.viewmodel.PlayerViewModel
import app.spotify.music.ui.viewmodel.PlaylistViewModel
import app.spotify.music.ui.viewmodel.SearchViewModel
import app.spotify.music.ui.viewmodel.ShowViewModel
import com.evnolia.dpmodsytlinkredirect
import com.zenveren.panel.PinSession
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

/** Starts the app as a new user would, by its launcher intent, behind the licence gate. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    /**
     * The application context, used for the PIN store and the launch intent.
     */
    private val app: Context = ApplicationProvider.getApplicationContext()

    // The lock check asks a server on start: point it at this machine, where nothing answers by default.
    @Before fun localLockServer() = setLockUrl("http://127.0.0.1:9/")

    /**
     * Five digits with Done must bring up the message for too few digits, while six digits submit
     * without Done; the code is then refused and nothing is saved.
     */
    @Test fun startShowsThePinScreenAndTheStandInRefusesCodes() {
        val activity = launch()
        val root = activity.window.decorView
        // Prints the visible texts to the test output.
        println("On screen: " + texts(root))
        screenshot(root, "start.png")
        assertTrue("Codigo de acceso" in texts(root))
        // single() also asserts that the screen has exactly one text field.
        val code = views(root).filterIsInstance<EditText>().single()
        code.setText("12345")
        // Sends Done as the keyboard would.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue("Ingresa los 6 digitos" in texts(root))
        code.setText("123456") // six digits submit at once
        // The check of a submitted code completes asynchronously, so this polls for the result.
        waitFor { "Codigo invalido" in texts(root) }
        assertFalse(PinSession.isValid(app))
        assertNull(PinSession.getSavedCode(app))
    }

    @Test fun behindTheGateRevalidationRefusalBringsThePinScreenBack() {
        // A saved code whose expiry lies one hour (3,600,000 ms) ahead, so it counts as current
        // when the app starts.
        PinSession.save(app, "123456", System.currentTimeMillis() + 3_600_000, "2099-01-01")
        val activity = launch()
        // After the refusal the PIN screen returns and the saved code is gone.
        waitFor { "Codigo de acceso" in texts(activity.window.decorView) }
        assertNull(PinSession.getSavedCode(app))
    }

    @Test fun everyViewModelIsBuiltByDagger() {
        val activity = launch()
        val provider = ViewModelProvider(activity)
        // Each class must be obtainable from the activity's ViewModelProvider.
        listOf(AlbumViewModel::class, AlternativeSearchViewModel::class, ArtistViewModel::class, CategoryViewModel::class,
            HomeViewModel::class, LibraryViewModel::class, LikedSongsViewModel::class, LyricsViewModel::class,
            PlayerViewModel::class, PlaylistViewModel::class, SearchViewModel::class, ShowViewModel::class,
        ).forEach { assertTrue(it.isInstance(provider.get(it.java))) }
        // one now-playing state for all of them
        assertSame(provider.get(PlayerViewModel::class.java).currentSongTitle, provider.get(LikedSongsViewModel::class.java).currentSongTitle)
    }

    @Test fun remoteLockShowsTheBlackScreenAndOpensTheLink() {
        // Port 0 lets the system pick a free port; the handler answers every path with a lock flag
        // set to true and a link.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = """{"LockApp":true,"Link":"https://example.org/moved"}""".toByteArray()
            // The length header is the body's exact size in bytes.
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            setLockUrl("http://127.0.0.1:${server.address.port}/")
            val activity = launch()
            // The lock dialog appears once the server's answer has been handled.
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            // Back is either consumed or leaves the dialog showing, and the next assertion
            // requires it to stay shown.
            assertTrue(dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) || dialog.isShowing)
            assertTrue(dialog.isShowing)
            // The activity must have started an intent whose data is the link from the answer.
            assertEquals("https://example.org/moved", shadowOf(activity).nextStartedActivity.data.toString())
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            server.stop(0)
        }
    }

    @Test fun unreachableLockServerChangesNothing() {
        val activity = launch()
        // Ten idles give the lock check time to fail before the assertions.
        repeat(10) { idle() }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue("Codigo de acceso" in texts(activity.window.decorView))
    }

    private fun launch(): MainActivity {
        // The launcher intent from the package manager, as a user's tap would send it, which must
        // target MainActivity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // setup() moves the activity through its start-up lifecycle, and the idle lets posted work
        // run.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }
}

internal fun setLockUrl(url: String) {
    // Reflection sets the static field URL_JSON; the null receiver works because the field is
    // static.
    dpmodsytlinkredirect::class.java.getDeclaredField("URL_JSON").apply { isAccessible = true }.set(null, url)
}

internal fun idle() {
    // The short real sleep gives background threads time to post, then the main looper runs all
    // work due in the next 200 ms.
    Thread.sleep(20)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
}

internal fun waitFor(condition: () -> Boolean) {
    // Up to 200 rounds, each about 20 ms of real time plus 200 ms of looper time, then one last
    // check whose failure carries the message.
    repeat(200) { if (condition()) return; idle() }
    assertTrue("condition never met", condition())
}

/**
 * Depth-first, each parent before its children.
 */
internal fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/**
 * Keeps only shown TextViews, which includes text fields, and drops blank texts.
 */
internal fun texts(v: View): List<String> = views(v).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }.filter { it.isNotBlank() }

/** Saves what the view shows as a PNG under target/screenshots. */
internal fun screenshot(v: View, name: String) {
    // Width and height are at least 1, because a bitmap cannot have a zero size.
    val bmp = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    v.draw(Canvas(bmp))
    // The folder is relative to the test's working directory and is created if missing.
    File("target/screenshots").mkdirs()
    File("target/screenshots", name).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
