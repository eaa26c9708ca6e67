package app.spotify.music.di

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.util.Log
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.StreamQuality
import app.spotify.music.data.preferences.addPlayedSong
import app.spotify.music.data.preferences.getCellularQuality
import app.spotify.music.data.preferences.getCrossfadeMs
import app.spotify.music.data.preferences.getDownloads
import app.spotify.music.data.preferences.getWifiQuality
import app.spotify.music.data.preferences.isDownloaded
import app.spotify.music.data.preferences.markDownloaded
import app.spotify.music.data.preferences.saveLastPlayback
import app.spotify.music.data.preferences.saveLastQueue
import app.spotify.music.providers.FallbackStreamSearch
import app.spotify.music.ui.notification.PlaybackService
import com.metrolist.spotify.Spotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.pow

/** ISRC of a catalogue track, or null. */
suspend fun isrcLookup(trackId: String?): String? = trackId?.let { id ->
    Spotify.track(id).getOrNull()?.isrc?.takeIf { it.isNotBlank() }?.also { SongPlayer.isrcRegistry[id] = it }
}

/** The playback engine: one primary ExoPlayer (plus a second one while crossfading) shared by every screen. */
object SongPlayer {
    var player: ExoPlayer? = null
    var secondaryPlayer: ExoPlayer? = null
    var currentPlayerFilter: CrossfadeFilter? = null
    var secondaryPlayerFilter: CrossfadeFilter? = null
    var isCrossfading = false
    /** DJ mode: the crossfade also sweeps the players' filters. */
    var djMode = false
    var metaTitle = ""
    var metaArtist = ""
    var metaCover = ""
    var currentMediaId = ""
    var boundState: CurrentSongState? = null
    var onPlayerSwapped: ((ExoPlayer) -> Unit)? = null
    @Volatile var loadedQuery: String? = null
    @Volatile var currentRequest: String? = null
    val trackIdRegistry = ConcurrentHashMap<String, String>()
    val isrcRegistry = ConcurrentHashMap<String, String>()
    val durationRegistry = ConcurrentHashMap<String, Int>()
    @Volatile var losslessHiRes = false
    var deezerEnabled = true
    /** Stream-resolution diagnostics, newest last. */
    val resolutionLog: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    private val streamCache = ConcurrentHashMap<String, String>()
    private val restorePoints = ConcurrentHashMap<String, Long>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var playJob: Job? = null
    private var watchJob: Job? = null
    private var appContext: Context? = null

    fun logResolution(message: String) {
        Log.d("SongPlayer", message)
        resolutionLog.add(message)
    }

    /** Logistic easing of 0..1 progress. */
    fun sigmoid(x: Float): Float = (1.0 / (1.0 + exp(-12.0 * (x - 0.5)))).toFloat()

    /** Exponential (log-frequency) interpolation from [from] to [to]. */
    fun expInterpolate(from: Float, to: Float, t: Float): Float = from * (to / from).pow(t)

    fun buildAudioAttributes(): AudioAttributes =
        AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build()

    fun buildMediaItem(url: String, mimeType: String?): MediaItem = MediaItem.Builder()
        .setUri(url)
        .setMediaId(currentMediaId)
        .setMimeType(mimeType)
        .setMediaMetadata(
            MediaMetadata.Builder().setTitle(metaTitle).setArtist(metaArtist)
                .setArtworkUri(metaCover.takeIf { it.isNotBlank() }?.let(Uri::parse)).build(),
        )
        .build()

    fun streamMimeType(url: String): String? = when (url.substringBefore('?').substringAfterLast('.', "").lowercase()) {
        "flac" -> MimeTypes.AUDIO_FLAC
        "wav" -> MimeTypes.AUDIO_WAV
        "mp3" -> MimeTypes.AUDIO_MPEG
        "m4a", "mp4" -> MimeTypes.AUDIO_MP4
        "ogg", "opus" -> MimeTypes.AUDIO_OGG
        else -> null
    }

    /** Track id of a queued song (its spotifyTrackId), for songs not in [trackIdRegistry]. */
    fun spotifyTrackIdForPlayback(song: String): String? =
        boundState?.queue?.value?.firstOrNull { it.url == song }?.spotifyTrackId?.takeIf { it.isNotBlank() }

    /** Title without the artist, bracketed extras and surplus spaces. */
    fun cleanTrackTitle(song: String, artist: String): String {
        val title = song.replace(Regex("\\s*[(\\[][^)\\]]*[)\\]]"), "")
            .let { if (artist.isNotBlank()) it.replace(artist, "", ignoreCase = true) else it }
            .replace(Regex("\\s+"), " ").trim(' ', '-')
        return title.ifBlank { song }
    }

    /**
     * Stream URL for [song] (a song's url): the offline copy if downloaded, else the cached stream
     * unless [tryExtract] asks for a fresh lookup, else the audio providers, then the fallback search.
     */
    suspend fun resolveStreamUrl(song: String, context: Context, tryExtract: Boolean): String? = withContext(Dispatchers.IO) {
        val ctx = context.applicationContext
        getDownloads(ctx).firstOrNull { it.song.url == song }?.let { return@withContext it.fileUri }
        // device files and episodes' audio are already streams
        if (song.startsWith("file:") || song.startsWith("content:")) return@withContext song
        if (!tryExtract) streamCache[song]?.let { return@withContext it }
        val cm = ctx.getSystemService(ConnectivityManager::class.java)
        val cellular = cm?.getNetworkCapabilities(cm.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
        val quality = if (cellular) getCellularQuality(ctx) else getWifiQuality(ctx)
        val forPlayback = song == currentRequest
        val stream = resolveFlacDeferred(song, ctx, forPlayback, quality == StreamQuality.LOSSLESS)?.let { (uri, provider, label) ->
            if (forPlayback) logResolution("Playing from $provider ($label)")
            uri
        } ?: FallbackStreamSearch.search(
            trackIdRegistry[song] ?: spotifyTrackIdForPlayback(song),
            cleanTrackTitle(song, metaArtist),
            metaArtist,
        )?.also { if (forPlayback) logResolution("Fallback stream: $it") }
        stream?.also { streamCache[song] = it }
    }

    /** Registers a position (seconds) that the next playSong(url) starts at. */
    fun setRestorePoint(url: String, position: Number) {
        restorePoints[url] = position.toLong() * 1000
        boundState?.songUrl = url
    }

    /** Resolves [url] (a song's url) and plays it; the song's details come from [boundState]. */
    fun playSong(url: String, context: Context, mediaId: String) {
        val ctx = context.applicationContext
        appContext = ctx
        cancelCrossfade()
        currentRequest = url
        boundState?.let {
            metaTitle = it.currentSongTitle.value
            metaArtist = it.currentSinger.value
            metaCover = it.currentSongCover.value
            it.songUrl = url
        }
        currentMediaId = mediaId
        spotifyTrackIdForPlayback(url)?.let { trackIdRegistry[url] = it }
        val startMs = restorePoints.remove(url) ?: 0L
        playJob?.cancel()
        playJob = scope.launch {
            val stream = resolveStreamUrl(url, ctx, tryExtract = false)
            if (stream == null || currentRequest != url) {
                if (stream == null) logResolution("No stream found for $url")
                return@launch
            }
            val p = player ?: newPlayer(ctx, primary = true).also { (p, f) ->
                player = p
                currentPlayerFilter = f
            }.first
            p.setMediaItem(buildMediaItem(stream, streamMimeType(stream)), startMs)
            p.prepare()
            p.play()
            loadedQuery = url
            runCatching { ctx.startService(Intent(ctx, PlaybackService::class.java)) }
            onPlayerSwapped?.invoke(p)
            currentSong()?.let { addPlayedSong(ctx, it) }
            savePlayback(ctx)
            watchPlayback(ctx)
        }
    }

    /** Play/pause of the current song. */
    fun setPlaying(playing: Boolean, context: Context? = null) {
        val p = player
        if (p == null || loadedQuery == null) {
            // Nothing loaded yet (e.g. a restored song): load and play it.
            val ctx = context ?: appContext
            val state = boundState
            if (playing && ctx != null && state != null && state.songUrl.isNotBlank()) {
                playSong(state.songUrl, ctx, "song/${state.currentSongId.value}")
            }
            return
        }
        p.playWhenReady = playing
    }

    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
    }

    val currentPositionMs: Long get() = player?.currentPosition ?: 0L
    val durationMs: Long get() = player?.duration?.takeIf { it != C.TIME_UNSET } ?: 0L

    /** Plays queue[index] and makes it the current song. */
    fun playQueueIndex(queue: List<SongsModel>, index: Int, context: Context) {
        val song = queue.getOrNull(index) ?: return
        val state = boundState
        if (state != null && state.queue.value !== queue) state.updateQueue(queue)
        state?.updateSongState(song.coverUri, song.title, song.singer, true, song.id, index, state.currentAlbum.value)
        playSong(song.url, context, "song/${song.id}")
    }

    /** Called by the settings screen when a stream-quality setting changes: reloads the playing stream. */
    fun onQualitySettingChanged(context: Context) {
        streamCache.clear()
        val current = loadedQuery ?: return
        val ctx = context.applicationContext
        scope.launch(Dispatchers.IO) { QualitySettingChangeJob(current, ctx).execute() }
    }

    /** Resolves the songs' streams ahead of time. */
    fun prefetchList(urls: List<String>, context: Context) {
        val ctx = context.applicationContext
        scope.launch(Dispatchers.IO) {
            urls.forEach { runCatching { resolveStreamUrl(it, ctx, tryExtract = false) } }
        }
    }

    fun allDownloaded(songs: List<SongsModel>, context: Context): Boolean = songs.all { isDownloaded(context, it.id.toString()) }

    /** Copies each song's audio into app storage for offline play and marks it downloaded. */
    fun downloadAll(songs: List<SongsModel>, context: Context): Job {
        val ctx = context.applicationContext
        return scope.launch(Dispatchers.IO) {
            for (song in songs) {
                if (isDownloaded(ctx, song.id.toString())) continue
                song.spotifyTrackId.takeIf { it.isNotBlank() }?.let { trackIdRegistry[song.url] = it }
                runCatching {
                    val stream = resolveStreamUrl(song.url, ctx, tryExtract = false) ?: return@runCatching
                    val file = File(ctx.filesDir, "offline/${song.id}")
                    file.parentFile?.mkdirs()
                    val tmp = File(file.path + ".part")
                    ctx.contentResolver.openInputStream(Uri.parse(stream))!!.use { input ->
                        tmp.outputStream().use { input.copyTo(it) }
                    }
                    tmp.renameTo(file)
                    markDownloaded(ctx, song, Uri.fromFile(file).toString())
                }.onFailure { Log.w("SongPlayer", "download failed: ${song.title}", it) }
            }
        }
    }

    private fun currentSong(): SongsModel? = boundState?.let { s ->
        s.queue.value.getOrNull(s.currentPlayingIndex.value)?.takeIf { it.id == s.currentSongId.value }
            ?: s.queue.value.firstOrNull { it.id == s.currentSongId.value }
    }

    private fun savePlayback(context: Context) {
        val song = currentSong() ?: return
        saveLastPlayback(context, song, currentPositionMs / 1000)
        saveLastQueue(context, boundState?.queue?.value.orEmpty())
    }

    private fun newPlayer(context: Context, primary: Boolean): Pair<ExoPlayer, CrossfadeFilter> {
        val filter = CrossfadeFilter()
        val factory = object : DefaultRenderersFactory(context) {
            override fun buildAudioSink(context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean): AudioSink =
                DefaultAudioSink.Builder(context).setAudioProcessors(arrayOf(filter)).build()
        }
        val p = ExoPlayer.Builder(context, factory).build()
        // Only the primary player takes audio focus; a fading-in player must not pause it.
        p.setAudioAttributes(buildAudioAttributes(), primary)
        p.setHandleAudioBecomingNoisy(primary)
        p.addListener(object : Player.Listener {
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                if (p !== player) return
                boundState?.isSongPlaying?.value = playWhenReady
                savePlayback(context)
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (p === player && playbackState == Player.STATE_ENDED && !isCrossfading) {
                    val s = boundState ?: return
                    val next = s.currentPlayingIndex.value + 1
                    if (next < s.queue.value.size) playQueueIndex(s.queue.value, next, context)
                    else s.isSongPlaying.value = false
                }
            }
        })
        return p to filter
    }

    /** Watches the playing song; near its end, with crossfade on, fades into the next queued song. */
    private fun watchPlayback(context: Context) {
        watchJob?.cancel()
        watchJob = scope.launch {
            var ticks = 0
            while (isActive) {
                delay(200)
                val p = player ?: continue
                if (++ticks % 25 == 0 && p.isPlaying) savePlayback(context)
                val fadeMs = getCrossfadeMs(context).toLong()
                val s = boundState ?: continue
                val nextIdx = s.currentPlayingIndex.value + 1
                val next = s.queue.value.getOrNull(nextIdx)
                if (fadeMs > 0 && !isCrossfading && next != null && p.isPlaying && durationMs > 0 &&
                    durationMs - p.currentPosition <= fadeMs
                ) {
                    crossfade(next, nextIdx, fadeMs, context)
                }
            }
        }
    }

    private suspend fun crossfade(next: SongsModel, nextIdx: Int, fadeMs: Long, context: Context) {
        isCrossfading = true
        currentRequest = next.url
        spotifyTrackIdForPlayback(next.url)?.let { trackIdRegistry[next.url] = it }
        val stream = resolveStreamUrl(next.url, context, tryExtract = false)
        if (stream == null || !isCrossfading) {
            isCrossfading = false
            return
        }
        val (incoming, filter) = newPlayer(context, primary = false)
        secondaryPlayer = incoming
        secondaryPlayerFilter = filter
        currentPlayerFilter?.apply { highPass = false; isEnabled = djMode }
        filter.highPass = true
        filter.isEnabled = djMode
        incoming.volume = 0f
        incoming.setMediaItem(buildMediaItem(stream, streamMimeType(stream)))
        incoming.prepare()
        incoming.play()
        val steps = (fadeMs / 50).coerceAtLeast(1)
        for (i in 1..steps) {
            val progress = i.toFloat() / steps
            CrossfadeStep((progress * PI / 2).toFloat(), djMode, progress).execute()
            delay(fadeMs / steps)
            if (!isCrossfading) return
        }
        loadedQuery = next.url
        FinalizeCrossfadeStep(next, nextIdx).execute()
        currentSong()?.let { addPlayedSong(context, it) }
        savePlayback(context)
    }

    private fun cancelCrossfade() {
        if (!isCrossfading) return
        isCrossfading = false
        secondaryPlayer?.release()
        secondaryPlayer = null
        secondaryPlayerFilter = null
        currentPlayerFilter?.isEnabled = false
        player?.volume = 1f
    }
}
