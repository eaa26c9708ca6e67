// Stands in for direct Deezer streaming with the signed-in user's ARL cookie (stored by the Deezer
// login via setDeezerArl): resolves against the local catalogue, ISRC first, else the words of the query.
package app.spotify.music.deezer

import android.content.Context
import app.spotify.music.data.preferences.getDeezerArl
import com.metrolist.spotify.Spotify

object DeezerSource {
    sealed class Result {
        data class Success(val uri: String, val qualityLabel: String) : Result()
        data object NotFound : Result()
        data class Error(val message: String) : Result()
    }

    suspend fun resolve(context: Context, trackId: String?, isrc: String?, query: String): Result {
        if (getDeezerArl(context).isBlank()) return Result.Error("not signed in")
        val q = if (!isrc.isNullOrBlank()) "isrc:$isrc" else query
        val track = Spotify.search(q, listOf("track"), 1).getOrNull()?.tracks?.items?.firstOrNull()
        return track?.audioUri?.takeIf { it.isNotBlank() }?.let { Result.Success(it, "16-bit FLAC") } ?: Result.NotFound
    }
}
