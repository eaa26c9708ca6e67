package app.spotify.music.ui

import android.content.Context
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
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.spotify.music.AppShell
import app.spotify.music.MainActivity
import app.spotify.music.data.api.SpotifySession
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.isSongLiked
import app.spotify.music.di.SongPlayer
import app.spotify.music.setLockUrl
import app.spotify.music.ui.viewmodel.PlayerViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The mini player, the player and the queue over the app's own shell, with a queue of three catalogue songs. */
@RunWith(RobolectricTestRunner::class)
class PlayerUiTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Context = ApplicationProvider.getApplicationContext()
    private val songs = listOf("tr_01" to "Neon Rain", "tr_02" to "City Glow", "tr_03" to "Night Drive").mapIndexed { i, (id, t) ->
        SongsModel(i + 1, t, "Nova Lights", "Neon", "", "$t - Nova Lights", id)
    }
    private lateinit var vm: PlayerViewModel

    // The app opens behind the access-code gate; the test shows the app shell its success path shows.
    @Before fun start() {
        setLockUrl("http://127.0.0.1:9/")
        SpotifySession.setSpDc(app, "cookie")
        ActivityScenario.launch(MainActivity::class.java).onActivity { a ->
            vm = ViewModelProvider(a)[PlayerViewModel::class.java]
            vm.updateQueue(songs)
            vm.playAt(0, a)
            a.setContent { AppShell() }
        }
        playing(0)
    }

    @After fun stop() {
        SongPlayer.player?.release()
        SongPlayer.player = null
        SongPlayer.loadedQuery = null
    }

    // Waits until songs[i] is the current song and its stream is loaded and playing.
    private fun playing(i: Int) = compose.waitUntil(10_000) {
        vm.currentPlayingIndex.value == i && SongPlayer.loadedQuery == songs[i].url && SongPlayer.player?.playWhenReady == true
    }

    @Test fun miniPlayerSwipesSkipAndShortSwipesSpringBack() {
        val mini = compose.onNodeWithTag("miniPlayer")
        val bounds = mini.getBoundsInRoot()
        mini.performTouchInput { swipeLeft() }
        playing(1)
        mini.assert(hasText("City Glow"))
        mini.performTouchInput { swipeRight() }
        playing(0)
        mini.assert(hasText("Neon Rain"))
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
        compose.waitUntil(5_000) { SongPlayer.player?.playWhenReady == false && !vm.isSongPlaying.value }
        compose.onNodeWithContentDescription("Like").performClick()
        assertTrue(isSongLiked(app, "1"))
    }

    @Test fun queueShowsTheSongsAndATapPlaysOne() {
        compose.onNodeWithTag("miniPlayer").performClick()
        compose.onNodeWithContentDescription("Queue").performClick()
        songs.forEach { compose.onNode(hasText(it.title) and !hasTestTag("miniPlayer")).assertExists() }
        compose.onNodeWithText("Night Drive").performClick()
        playing(2)
    }

    @Test fun closeAndBackReturnToTheScreenUnderneath() {
        compose.onNodeWithTag("miniPlayer").performClick()
        compose.onNodeWithContentDescription("Close player").performClick()
        compose.onNodeWithContentDescription("Close player").assertDoesNotExist()
        compose.onNodeWithTag("miniPlayer").performClick()
        compose.runOnUiThread { ShadowDialog.getLatestDialog().onBackPressed() }
        compose.onNodeWithContentDescription("Close player").assertDoesNotExist()
        compose.onNodeWithTag("miniPlayer").assertExists()
    }
}
