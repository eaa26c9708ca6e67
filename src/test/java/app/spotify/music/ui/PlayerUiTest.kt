/*
 * Drives the app shell under Robolectric and checks the mini player's swipe and drag gestures, the
 * full player's controls, the queue list and the two ways of closing the player. start resets the
 * shared SongPlayer and calls setSpDc. It then launches the activity behind its gate, takes that
 * activity's PlayerViewModel, fills the queue with three catalogue songs, starts index 0 and only
 * then sets AppShell as content, so every test opens on a first song that is already playing.
 * playing(i) is the shared check used after each action, and stop resets the player again so no
 * playback carries into the next test.
 */
package app.spotify.music.ui

import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assert
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.Espresso
import app.spotify.music.AppShell
import app.spotify.music.launchBehindGate
import app.spotify.music.data.api.SpotifySession
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.isSongLiked
import app.spotify.music.di.RealTimeAudioTrack
import app.spotify.music.di.SongPlayer
import app.spotify.music.di.advanceUntil
import app.spotify.music.di.appContext
import app.spotify.music.di.catalogueSongs
import app.spotify.music.di.resetPlayer
import app.spotify.music.ui.viewmodel.PlayerViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The mini player, the player and the queue in the app shell, with a queue of three catalogue songs playing the first. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class PlayerUiTest {
    /**
     * An empty rule launches no activity of its own: content comes from setContent on the activity
     * launched in start, and the rule is only used to find and drive nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var songs: List<SongsModel>
    private lateinit var vm: PlayerViewModel

    @Before fun start() {
        resetPlayer()
        songs = catalogueSongs(3)
        SpotifySession.setSpDc(appContext, "cookie")
        val activity = launchBehindGate()
        // Taken from the activity's ViewModel store, so the test reads and drives the instance
        // scoped to this activity rather than a separate one.
        vm = ViewModelProvider(activity)[PlayerViewModel::class.java]
        vm.updateQueue(songs)
        // Playback is started before the content is set, so the shell first composes with a
        // current song and the tests can find the mini player straight away.
        vm.playAt(0, activity)
        activity.setContent { AppShell() }
        // Waiting here means no test begins its gestures while the first stream is still loading.
        playing(0)
    }

    /**
     * SongPlayer is reached as one shared holder, so without this reset its player would still be
     * playing when the next test starts.
     */
    @After fun stop() = resetPlayer()

    // songs[i] is the current song and the player plays its stream.
    private fun playing(i: Int) = assertTrue(advanceUntil(10_000) {
        vm.currentPlayingIndex.value == i && SongPlayer.player?.isPlaying == true &&
            SongPlayer.player?.currentMediaItem?.mediaId == "song/${songs[i].id}"
    })

    @Test fun miniPlayerSwipesSkipAndShortSwipesSpringBack() {
        val mini = compose.onNodeWithTag("miniPlayer")
        // The bounds are taken before any gesture, so the later equality shows that short drags
        // leave the card exactly where it started.
        val bounds = mini.getBoundsInRoot()
        mini.performTouchInput { swipeLeft() }
        // The index is awaited before the title is checked, so the assertion does not race the
        // recomposition that follows the skip.
        compose.waitUntil { vm.currentPlayingIndex.value == 1 }
        mini.assert(hasText(songs[1].title))
        playing(1)
        mini.performTouchInput { swipeRight() }
        compose.waitUntil { vm.currentPlayingIndex.value == 0 }
        mini.assert(hasText(songs[0].title))
        playing(0)
        // Short drags (under the threshold) in either direction spring back and change nothing.
        mini.performTouchInput { down(center); moveBy(Offset(-40f, 0f)); moveBy(Offset(-20f, 0f)); up() }
        mini.performTouchInput { down(center); moveBy(Offset(0f, -40f)); moveBy(Offset(0f, -20f)); up() }
        assertEquals(bounds, mini.getBoundsInRoot())
        assertEquals(0, vm.currentPlayingIndex.value)
        compose.onNodeWithContentDescription("Close player").assertDoesNotExist()
        // A long upward drag opens the player.
        mini.performTouchInput { down(center); repeat(4) { moveBy(Offset(0f, -50f)) }; up() }
        compose.onNodeWithContentDescription("Close player").assertExists()
    }

    @Test fun tapOpensThePlayerWhoseControlsActOnPlayback() {
        compose.onNodeWithTag("miniPlayer").performClick()
        compose.onNodeWithContentDescription("Next").performClick()
        playing(1)
        compose.onNodeWithContentDescription("Previous").performClick()
        playing(0)
        compose.onNodeWithContentDescription("Pause").performClick()
        // No time limit is passed here, so advanceUntil uses its default; the view model's flag
        // and the player's own state must both show the pause.
        assertTrue(advanceUntil { !vm.isSongPlaying.value && SongPlayer.player?.isPlaying == false })
        compose.onNodeWithContentDescription("Like").performClick()
        // The like is read back from preferences by the song id as a string, so the check covers
        // storage and not only the button state.
        assertTrue(isSongLiked(appContext, songs[0].id.toString()))
    }

    @Test fun queueShowsTheSongsAndATapPlaysOne() {
        compose.onNodeWithTag("miniPlayer").performClick()
        compose.onNodeWithContentDescription("Queue").performClick()
        // The current title is also shown by the mini player, so nodes tagged miniPlayer are
        // excluded and each title must still exist once more as a queue row.
        songs.forEach { compose.onNode(hasText(it.title) and !hasTestTag("miniPlayer")).assertExists() }
        // songs[2] is not current at this point, so its title matches only its queue row.
        compose.onNodeWithText(songs[2].title).performClick()
        playing(2)
    }

    @Test fun closeAndBackReturnToTheScreenUnderneath() {
        compose.onNodeWithTag("miniPlayer").performClick()
        compose.onNodeWithContentDescription("Close player").assertExists()
        // The system back press must close the full player just as its close button does.
        Espresso.pressBack()
        compose.onNodeWithContentDescription("Close player").assertDoesNotExist()
        compose.onNodeWithTag("miniPlayer").performClick()
        compose.onNodeWithContentDescription("Close player").performClick()
        compose.onNodeWithContentDescription("Close player").assertDoesNotExist()
        // Closing returns to the shell with the mini player still present, so playback is kept.
        compose.onNodeWithTag("miniPlayer").assertExists()
    }
}
