package app.spotify.music.di

import android.media.AudioTrack
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import app.spotify.music.data.api.Api
import app.spotify.music.data.api.Response
import app.spotify.music.data.entity.SongsModel
import com.metrolist.spotify.Spotify
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer
import java.time.Duration

/** AudioTrack that consumes frames in (Robolectric) real time and holds 1 s, so positions advance like on a device. */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @RealObject lateinit var track: AudioTrack
    private var written = 0L
    private var playedBase = 0L
    private var startedAt = -1L

    private fun played() = playedBase + if (startedAt < 0) 0 else (SystemClock.uptimeMillis() - startedAt) * track.sampleRate / 1000

    @Implementation override fun getPlaybackHeadPosition(): Int = minOf(written, played()).toInt()

    @Implementation override fun native_write_native_bytes(buffer: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean): Int {
        val frame = track.channelCount * 2
        val n = minOf(size.toLong(), (track.sampleRate - (written - getPlaybackHeadPosition())).coerceAtLeast(0) * frame).toInt()
        written += n / frame
        return super.native_write_native_bytes(buffer, position, n, format, blocking)
    }

    @Implementation override fun play() {
        super.play()
        if (startedAt < 0) startedAt = SystemClock.uptimeMillis()
    }

    @Implementation fun pause() {
        playedBase = played()
        startedAt = -1
        Shadow.directlyOn<Any?, AudioTrack>(track, AudioTrack::class.java, "pause")
    }

    @Implementation override fun flush() {
        super.flush()
        written = 0; playedBase = 0
    }
}

val appContext: android.app.Application get() = ApplicationProvider.getApplicationContext()

/** The first [n] catalogue tracks of "Nova Lights", as the app's Api maps them. */
fun catalogueSongs(n: Int = 4): List<SongsModel> = with(Api(appContext)) {
    runBlocking { Spotify.search("Nova Lights", listOf("track"), n).getOrThrow().tracks!!.items.map { it.toSongModel() } }
}

/** The songs of the catalogue playlist [id], as the app's Api lists them (needs a session). */
fun playlistSongs(id: String): List<SongsModel> =
    (runBlocking { Api(appContext).getPlaylistSongs(id).toList() }.last() as Response.Success).data

fun audioUriOf(song: SongsModel): String = runBlocking { Spotify.track(song.spotifyTrackId).getOrThrow().audioUri }

/** Runs the main looper (and lets the player's threads run) for [ms] of clock time. */
fun advance(ms: Long) {
    repeat((ms / 10).toInt()) {
        Thread.sleep(2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}

/** Advances until [done] holds, at most [maxMs]. */
fun advanceUntil(maxMs: Long = 5000, done: () -> Boolean): Boolean {
    var t = 0L
    while (!done() && t < maxMs) { advance(10); t += 10 }
    return done()
}

/** Stream quality on Wi-Fi and cellular (the test device's network may be either). */
fun setQuality(q: app.spotify.music.data.preferences.StreamQuality) {
    app.spotify.music.data.preferences.setWifiQuality(appContext, q)
    app.spotify.music.data.preferences.setCellularQuality(appContext, q)
}

/** Drops the engine's players and state between tests (SongPlayer is a process-wide object). */
fun resetPlayer() {
    // a player left by an earlier test class may belong to an application that is gone
    runCatching { SongPlayer.secondaryPlayer?.release() }
    runCatching { SongPlayer.player?.release() }
    SongPlayer.player = null
    SongPlayer.secondaryPlayer = null
    SongPlayer.currentPlayerFilter = null
    SongPlayer.secondaryPlayerFilter = null
    SongPlayer.isCrossfading = false
    SongPlayer.djMode = false
    SongPlayer.loadedQuery = null
    SongPlayer.currentRequest = null
    SongPlayer.resolutionLog.clear()
    SongPlayer.onQualitySettingChanged(appContext) // with nothing loaded, this only drops the cached streams
}
