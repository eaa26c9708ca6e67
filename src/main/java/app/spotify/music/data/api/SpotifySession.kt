package app.spotify.music.data.api

import android.content.Context
import app.spotify.music.data.preferences.prefs
import com.metrolist.spotify.Spotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The web sign-in's session cookie (sp_dc); blank when signed out. */
object SpotifySession {
    fun spDc(context: Context): String = prefs(context).getString("sp_dc", "")!!
    fun setSpDc(context: Context, value: String) = prefs(context).edit().putString("sp_dc", value.trim()).apply()
}

object SpotifyTokenProvider {
    /** True when a session cookie is stored, so web-API calls may run. */
    suspend fun ensureToken(context: Context): Boolean = SpotifySession.spDc(context).isNotBlank()
}

/** Mirrors likes and playlist edits to the account; taps call these, so the work runs on IO. */
object SpotifySync {
    private val scope = CoroutineScope(Dispatchers.IO)

    private fun run(context: Context, trackId: String, block: suspend () -> Result<Unit>) {
        if (trackId.isBlank()) return
        scope.launch { if (SpotifyTokenProvider.ensureToken(context)) block() }
    }

    fun setTrackSaved(context: Context, trackId: String, saved: Boolean) =
        run(context, trackId) { if (saved) Spotify.saveTracks(listOf(trackId)) else Spotify.removeTracks(listOf(trackId)) }

    fun addTrackToPlaylist(context: Context, playlistId: String, trackId: String) =
        run(context, trackId) { Spotify.addToPlaylist(playlistId, listOf(trackId)) }

    fun removeTrackFromPlaylist(context: Context, playlistId: String, trackId: String) =
        run(context, trackId) { Spotify.removeFromPlaylist(playlistId, listOf(trackId)) }

    /** Whether the remote playlist holds the track (false without a session). */
    suspend fun isTrackInPlaylist(context: Context, playlistId: String, trackId: String): Boolean =
        SpotifyTokenProvider.ensureToken(context) && Spotify.playlistContains(playlistId, trackId).getOrDefault(false)
}
