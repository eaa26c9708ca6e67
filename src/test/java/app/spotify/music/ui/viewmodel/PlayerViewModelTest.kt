/*
 * Checks that PlayerViewModel's queue edits, next and previous, and its advance at a song's end
 * follow the queue, with the real SongPlayer under Robolectric and no activity. The view model is
 * built directly on a fresh CurrentSongState, and the first song is started through
 * SongPlayer.playSong. The local playing check waits until the player is playing and its current
 * item's URI equals the song's audio URI.
 */
package app.spotify.music.ui.viewmodel

import app.spotify.music.di.CurrentSongState
import app.spotify.music.di.RealTimeAudioTrack
import app.spotify.music.di.SongPlayer
import app.spotify.music.di.advanceUntil
import app.spotify.music.di.appContext
import app.spotify.music.di.audioUriOf
import app.spotify.music.di.catalogueSongs
import app.spotify.music.di.resetPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [RealTimeAudioTrack::class])
class PlayerViewModelTest {
    @After fun tearDown() = resetPlayer()

    @Test fun nextPreviousPlayNextAndAddAllFollowTheQueue() {
        resetPlayer()
        val (a, b, c, d) = catalogueSongs()
        val vm = PlayerViewModel(CurrentSongState())
        vm.updateQueue(listOf(a, b))
        vm.updateSongState(a.coverUri, a.title, a.singer, true, a.id, 0, a.album)
        SongPlayer.playSong(a.url, appContext, "song/${a.id}")
        fun playing(uri: String) = advanceUntil(10000) { SongPlayer.player?.isPlaying == true && SongPlayer.player?.currentMediaItem?.localConfiguration?.uri.toString() == uri }
        assertTrue(playing(audioUriOf(a)))

        vm.playNext(d)
        vm.addAllToQueue(listOf(c))
        // playNext puts d right after the current song a, and addAllToQueue appends c, so a, b
        // becomes a, d, b, c.
        assertEquals(listOf(a, d, b, c), vm.queue.value)

        vm.playNextSong(vm.queue.value, appContext)
        assertEquals(listOf(d.title, 1), listOf(vm.currentSongTitle.value, vm.currentPlayingIndex.value))
        assertTrue(playing(audioUriOf(d)))

        vm.playPreviousSong(vm.queue.value, appContext)
        assertEquals(listOf(a.title, 0), listOf(vm.currentSongTitle.value, vm.currentPlayingIndex.value))
        assertTrue(playing(audioUriOf(a)))

        // At its end the song moves on to the next one in the queue by itself.
        assertTrue(advanceUntil(10000) { vm.currentPlayingIndex.value == 1 })
        assertTrue(playing(audioUriOf(d)))
    }
}
