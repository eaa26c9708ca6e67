/*
 * Runs the app shell under Robolectric with a stored session cookie and checks tab switching, the
 * restore of the last song and queue on a cold start with and without auto play, and that the last
 * rows of Settings and of a long queue can still be tapped. Each test reaches shell, directly or
 * through restoreLastSession, which stores the cookie, launches the activity with launchBehindGate
 * and replaces its content with AppShell. resetPlayer runs before every test, and
 * restoreLastSession saves a queue and a last playback before the launch so the shell can restore
 * them.
 */
package app.spotify.music

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsNotFocused
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import app.spotify.music.data.api.SpotifySession
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.saveLastPlayback
import app.spotify.music.data.preferences.saveLastQueue
import app.spotify.music.data.preferences.setAutoPlayEnabled
import app.spotify.music.di.SongPlayer
import app.spotify.music.di.RealTimeAudioTrack
import app.spotify.music.di.advanceUntil
import app.spotify.music.di.appContext
import app.spotify.music.di.resetPlayer
import app.spotify.music.di.catalogueSongs
import app.spotify.music.di.playlistSongs
import app.spotify.music.ui.viewmodel.PlayerViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app shell (nav host, tabs, mini player) behind the gate, with a signed-in web session. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class AppShellTest {
    /**
     * An empty rule, because each test launches its own activity.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Kept so a test can read the intents the activity started.
     */
    private lateinit var activity: MainActivity

    /**
     * Runs before each test, so each one starts with the player reset.
     */
    @Before fun noPlayerYet() = resetPlayer()

    private fun shell(): MainActivity {
        // Stored before the launch, so the shell starts with a session.
        SpotifySession.setSpDc(appContext, "cookie")
        activity = launchBehindGate().also { it.setContent { AppShell() } }
        return activity
    }

    @Test fun tabsSwitchScreensAndReselectingSearchFocusesIt() {
        shell()
        // The first tap selects the Search tab without focusing its text field; the second tap on
        // the selected tab focuses it.
        compose.onNode(hasText("Search") and isSelectable()).performClick()
        compose.onNode(hasSetTextAction()).assertIsNotFocused()
        compose.onNode(hasText("Search") and isSelectable()).performClick()
        compose.onNode(hasSetTextAction()).assertIsFocused()
        compose.onNode(hasText("Your Library") and isSelectable()).performClick()
        // The library fills in asynchronously, so this waits up to five seconds for a Liked Songs
        // node by text or by description.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Liked Songs") or hasContentDescription("Liked Songs")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Home") and isSelectable()).performClick()
        // The Home tab offers a Settings control.
        compose.onAllNodes(hasContentDescription("Settings", ignoreCase = true)).onFirst().assertExists()
    }

    private fun restoreLastSession(autoPlay: Boolean, queue: List<SongsModel> = catalogueSongs(3)): Pair<PlayerViewModel, SongsModel> {
        // The saved last playback is queue[1], the second song, so the restored index must be 1.
        saveLastQueue(appContext, queue)
        saveLastPlayback(appContext, queue[1], 2)
        setAutoPlayEnabled(appContext, autoPlay)
        // The PlayerViewModel from the activity's ViewModelProvider, which holds the shared
        // now-playing state.
        val player = ViewModelProvider(shell()).get(PlayerViewModel::class.java)
        // Restore runs after the launch, so this waits for the title to appear.
        compose.waitUntil(5_000) { player.currentSongTitle.value == queue[1].title }
        assertEquals(1, player.currentPlayingIndex.value)
        assertEquals(queue, player.queue.value)
        return player to queue[1]
    }

    @Test fun coldStartRestoresTheLastSongAndQueuePaused() {
        val (player, song) = restoreLastSession(autoPlay = false)
        // Without auto play, the restored song stays paused.
        assertFalse(player.isSongPlaying.value)
        compose.onNodeWithText(song.title).assertExists() // the mini player shows it
    }

    @Test fun coldStartPlaysFromTheSavedPositionWithAutoPlay() {
        val (player, _) = restoreLastSession(autoPlay = true)
        // Waits until the player reports that it is playing.
        assertTrue(advanceUntil(10_000) { SongPlayer.player?.isPlaying == true })
        assertTrue(player.isSongPlaying.value)
        // At least 2,000 ms means playback resumed from the saved position rather than from the
        // start.
        assertTrue(SongPlayer.player!!.currentPosition >= 2_000)
    }

    /** Swipes the [list] up by touch, from its middle, until it scrolls no further. */
    private fun swipeToEnd(list: SemanticsMatcher) = repeat(60) {
        // Reads the list's vertical scroll range and swipes only while the value is below the
        // maximum, for at most 60 rounds.
        val range = compose.onNode(list).fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange]
        // Swipes from the list's vertical centre to its top.
        if (range.value() < range.maxValue()) compose.onNode(list).performTouchInput { swipeUp(startY = centerY, endY = top) }
    }

    // With the mini player showing, the ends of Settings and of a long queue stay above it and the bar.
    @Test @Config(qualifiers = "w411dp-h891dp")
    fun restoreAtTheEndOfSettingsTakesATouch() {
        restoreLastSession(autoPlay = false)
        compose.onAllNodes(hasContentDescription("Settings")).onFirst().performTouchInput { click() }
        // Matches the scrollable container that holds the restore row.
        swipeToEnd(hasScrollAction() and hasAnyDescendant(hasText("Restore from a backup file")))
        compose.onNodeWithText("Restore from a backup file").performTouchInput { click() }
        // Tapping restore must start the document picker with ACTION_OPEN_DOCUMENT.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).nextStartedActivity.action)
    }

    @Test @Config(qualifiers = "w411dp-h891dp")
    fun theLastSongOfALongQueueTakesATouch() {
        SpotifySession.setSpDc(appContext, "cookie")
        // The pl_long playlist supplies the queue for this test.
        val (player, _) = restoreLastSession(autoPlay = false, playlistSongs("pl_long"))
        compose.onNodeWithTag("miniPlayer").performTouchInput { click() }
        compose.onNodeWithContentDescription("Queue").performTouchInput { click() }
        // The queue list is found by its scroll-to-index action.
        swipeToEnd(hasScrollToIndexAction())
        compose.onNodeWithText("Endless Tone 250").performTouchInput { click() }
        // The 250th song has the zero-based index 249.
        compose.waitUntil(5_000) { player.currentPlayingIndex.value == 249 }
    }
}
