/*
 * Drives the process-wide SongPlayer through a PlayerViewModel and CurrentSongState, calling them
 * the way the song lists do. RealTimeAudioTrack shadows every AudioTrack, so positions advance
 * with the clock and pauses really freeze them. Players, filters, crossfade flags, the resolution
 * log and cached streams live on the SongPlayer object, so resetPlayer runs before and after every
 * test. Nothing moves unless advance or advanceUntil steps the main looper. Which providers were
 * tried is read from the resolutionLog text, and positions from the player.
 */
package app.spotify.music.di

import androidx.media3.common.Player
import app.spotify.music.data.preferences.AudioProviderOrderItem
import app.spotify.music.data.preferences.StreamQuality
import app.spotify.music.data.preferences.getPlayedSongs
import app.spotify.music.data.preferences.isDownloaded
import app.spotify.music.data.preferences.loadLastPlayback
import app.spotify.music.data.preferences.loadLastQueue
import app.spotify.music.data.preferences.setAudioProviderEnabled
import app.spotify.music.data.preferences.setCrossfadeMs
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.ui.viewmodel.PlayerViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Runs on a plain android.app.Application and installs the real-time AudioTrack shadow for this
 * class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [RealTimeAudioTrack::class])
class SongPlayerTest {
    private lateinit var state: CurrentSongState
    private lateinit var vm: PlayerViewModel
    private lateinit var songs: List<SongsModel>

    @Before fun setUp() {
        resetPlayer()
        state = CurrentSongState()
        vm = PlayerViewModel(state)
        // By default this is the first four catalogue tracks found by search.
        songs = catalogueSongs()
    }

    /**
     * Resetting again here keeps a player from this test from leaking into the next test class.
     */
    @After fun tearDown() = resetPlayer()

    /** As the song lists do it: queue, now-playing state, then SongPlayer.playSong. */
    private fun play(index: Int, queue: List<SongsModel> = songs) {
        // index must be within queue; it also becomes the playing index in the song state.
        val s = queue[index]
        vm.updateQueue(queue)
        vm.updateSongState(s.coverUri, s.title, s.singer, true, s.id, index, s.album)
        // The media id "song/<id>" is what the tests later read back from the current media item.
        SongPlayer.playSong(s.url, appContext, "song/${s.id}")
    }

    /**
     * A null uri turns into the string "null", so a missing player fails the comparison instead of
     * throwing.
     */
    private fun playingUri() = SongPlayer.player?.currentMediaItem?.localConfiguration?.uri.toString()

    @Test fun playResolvesThroughProvidersAndPausesAndResumes() {
        setQuality(StreamQuality.LOSSLESS)
        // One provider is switched off, and the log assert below checks that it is never tried.
        setAudioProviderEnabled(appContext, AudioProviderOrderItem.AMAZON, false)
        play(0)
        assertTrue(advanceUntil { SongPlayer.player?.isPlaying == true })
        val log = SongPlayer.resolutionLog.toList()
        assertTrue(log.toString(), "Attempting Qobuz..." in log && "✓ Qobuz SUCCESS (16-bit FLAC)" in log)
        assertFalse(log.any { "Amazon" in it || "TIDAL" in it })
        assertEquals(audioUriOf(songs[0]), playingUri())
        assertEquals("song/${songs[0].id}", SongPlayer.player!!.currentMediaItem!!.mediaId)
        advance(500)
        val pos = SongPlayer.player!!.currentPosition
        // After 500 ms of clock time the position should be near 500; the wide range allows for
        // startup and thread timing.
        assertTrue("$pos", pos in 150..800)

        // togglePlay on a playing song pauses it; the shadow's pause folds the played frames into
        // its base and stops the clock.
        vm.togglePlay(appContext)
        advance(500)
        assertFalse(vm.isSongPlaying.value)
        assertFalse(SongPlayer.player!!.isPlaying)
        val paused = SongPlayer.player!!.currentPosition
        advance(500)
        // The position must not move at all while paused.
        assertEquals(paused, SongPlayer.player!!.currentPosition)

        vm.togglePlay(appContext)
        advance(500)
        assertTrue(vm.isSongPlaying.value && SongPlayer.player!!.isPlaying)
        // After resuming for 500 ms the position must have moved on by more than 100 ms.
        assertTrue(SongPlayer.player!!.currentPosition > paused + 100)
    }

    @Test fun nonLosslessQualitySkipsLosslessProvidersAndUnknownSongPlaysNothing() {
        setQuality(StreamQuality.HIGH)
        play(1)
        assertTrue(advanceUntil { SongPlayer.player?.isPlaying == true })
        // At a non-lossless tier the lossless-only provider is logged as skipped and another
        // provider supplies the stream.
        assertTrue(SongPlayer.resolutionLog.containsAll(listOf("⊘ ${appContext.getString(app.spotify.music.R.string.provider_amazon)}: skipped (non-lossless tier)", "✓ SoundCloud SUCCESS (HQ Audio)")))
        assertEquals(audioUriOf(songs[1]), playingUri())

        // Resetting clears the log, so the next assert sees only the unknown song's attempts.
        resetPlayer()
        play(0, listOf(SongsModel(id = 7, title = "Nowhere", singer = "Nobody", url = "Nowhere - Nobody")))
        advance(1000)
        assertTrue(SongPlayer.resolutionLog.toString(), "No stream found for Nowhere - Nobody" in SongPlayer.resolutionLog)
        // When no provider finds a stream, no player is created at all.
        assertNull(SongPlayer.player)
    }

    @Test fun crossfadeFadesInNextSongOnSecondPlayerAndSwaps() {
        setCrossfadeMs(appContext, 1000f)
        // djMode together with a 1000 ms crossfade makes the end of song 0 fade into song 1 on the
        // second player.
        SongPlayer.djMode = true
        play(0, songs.take(2))
        assertTrue(advanceUntil { SongPlayer.player?.isPlaying == true })
        val first = SongPlayer.player!!
        // Waits up to 10 s for the fade to start and for the incoming volume to pass 0.3.
        assertTrue(advanceUntil(10000) { SongPlayer.isCrossfading && (SongPlayer.secondaryPlayer?.volume ?: 0f) > 0.3f })
        val incoming = SongPlayer.secondaryPlayer!!
        assertTrue(first.volume < 1f && first.volume > 0f)
        // Mid-fade the outgoing player is filtered below 20 kHz and the incoming one below 2 kHz,
        // while the shown title is still the first song.
        assertTrue(SongPlayer.currentPlayerFilter!!.isEnabled && SongPlayer.currentPlayerFilter!!.cutoffHz < 20000f)
        assertTrue(SongPlayer.secondaryPlayerFilter!!.cutoffHz < 2000f)
        assertEquals(songs[0].title, SongPlayer.metaTitle)

        // When the fade ends the incoming instance becomes the main player, the second slot is
        // cleared, its volume is full and the filter is off.
        assertTrue(advanceUntil(4000) { !SongPlayer.isCrossfading })
        assertSame(incoming, SongPlayer.player)
        assertNull(SongPlayer.secondaryPlayer)
        assertEquals(1f, incoming.volume)
        assertFalse(SongPlayer.currentPlayerFilter!!.isEnabled)
        assertEquals(songs[1].title, SongPlayer.metaTitle)
        assertEquals("song/${songs[1].id}", SongPlayer.currentMediaId)
        assertEquals(songs[1].title, state.currentSongTitle.value)
        // The shared song state also moves to index 1, as if the user had skipped.
        assertEquals(1, state.currentPlayingIndex.value)
        assertTrue(incoming.isPlaying && state.isSongPlaying.value)
        assertEquals(audioUriOf(songs[1]), playingUri())
    }

    @Test fun qualityChangeReloadsStreamAtSamePositionAndState() {
        setQuality(StreamQuality.HIGH)
        play(0)
        assertTrue(advanceUntil { SongPlayer.player?.isPlaying == true })
        advance(1500)
        // Pausing first checks that the reload keeps the paused state, which shows as
        // playWhenReady being false.
        vm.togglePlay(appContext)
        advance(100)
        val pos = SongPlayer.player!!.currentPosition
        // Clearing the log means the waits below match only lines written by the reload.
        SongPlayer.resolutionLog.clear()

        setQuality(StreamQuality.LOSSLESS)
        // Reloads the current song at the new quality; it must come back at the saved position,
        // within 100 ms.
        SongPlayer.onQualitySettingChanged(appContext)
        assertTrue(advanceUntil { "Playing from Amazon Music (16-bit FLAC)" in SongPlayer.resolutionLog })
        assertTrue(advanceUntil { SongPlayer.player!!.playbackState == Player.STATE_READY })
        advance(300)
        assertFalse(SongPlayer.player!!.playWhenReady)
        assertTrue("$pos vs ${SongPlayer.player!!.currentPosition}", kotlin.math.abs(SongPlayer.player!!.currentPosition - pos) < 100)
    }

    @Test fun playingSavesPlaybackAndHistoryAndRestorePointStartsThere() {
        play(2)
        assertTrue(advanceUntil { SongPlayer.player?.isPlaying == true })
        advance(300)
        // Playing saves the song and its queue, and puts the song first in the played history.
        assertEquals(songs[2], loadLastPlayback(appContext)!!.first)
        assertEquals(songs, loadLastQueue(appContext))
        assertEquals(songs[2], getPlayedSongs(appContext).first())

        resetPlayer()
        // A restore point of 2 for the song's url makes the next play of it start near 2000 ms.
        SongPlayer.setRestorePoint(songs[1].url, 2L)
        play(1)
        assertTrue(advanceUntil { SongPlayer.player?.isPlaying == true })
        assertTrue("${SongPlayer.player!!.currentPosition}", SongPlayer.player!!.currentPosition in 2000..2400)
    }

    @Test fun downloadAllCopiesAudioForOfflinePlay() {
        val due = songs.take(2)
        assertFalse(SongPlayer.allDownloaded(due, appContext))
        // join waits until every download has finished before anything is checked.
        runBlocking { SongPlayer.downloadAll(due, appContext).join() }
        assertTrue(SongPlayer.allDownloaded(due, appContext))
        // Only the downloaded songs are marked; songs[2] was never fetched.
        assertTrue(isDownloaded(appContext, due[1].id.toString()) && !isDownloaded(appContext, songs[2].id.toString()))
        play(0, due)
        assertTrue(advanceUntil { SongPlayer.player?.isPlaying == true })
        // Offline play uses a file under filesDir whose bytes equal the streamed source file.
        val file = File(android.net.Uri.parse(playingUri()).path!!)
        assertTrue(file.path, file.startsWith(appContext.filesDir))
        assertTrue(file.readBytes().contentEquals(File(android.net.Uri.parse(audioUriOf(due[0])).path!!).readBytes()))
    }
}
