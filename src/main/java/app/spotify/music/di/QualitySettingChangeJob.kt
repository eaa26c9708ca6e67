/*
 * After a quality change, re-resolves the song's stream URL and, if that song is still loaded or
 * requested, reloads it in place.
 */
package app.spotify.music.di

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class QualitySettingChangeJob(
    private val currentSong: String,
    private val appContext: Context,
) {
    suspend fun execute() {
        val player = SongPlayer.player ?: return
        // Position and play state are captured on the main thread before the slow URL resolution,
        // so the reload resumes where playback was.
        val pos = withContext(Dispatchers.Main) { CurrentPositionReader(player).execute() }
        val wasPlaying = withContext(Dispatchers.Main) { PlayingStateReader(player).execute() }
        val newStreamUrl = SongPlayer.resolveStreamUrl(currentSong, appContext, tryExtract = true)
            ?: return
        // Skips the reload if playback moved to another song while the URL was resolving.
        if (SongPlayer.loadedQuery == currentSong || SongPlayer.currentRequest == currentSong) {
            withContext(Dispatchers.Main) {
                QualityStreamReload(newStreamUrl, pos, wasPlaying).execute()
            }
        }
    }
}
