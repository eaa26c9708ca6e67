/*
 * Searches Spotify for tracks only and emits Loading, then either a Success list of SongsModel or
 * an Error. It applies the same blank-query and token checks as the combined search.
 */
package app.spotify.music.data.api

import android.util.Log
import app.spotify.music.R
import app.spotify.music.data.entity.SongsModel
import com.metrolist.spotify.Spotify
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Response<List<SongsModel>>>.searchTracks(query: String, api: Api) {
    emit(Response.Loading())
    if (query.isBlank()) {
        emit(Response.Success(emptyList()))
        return
    }
    // Without a usable token, no request is made and the localized not-authenticated message is
    // emitted.
    if (!SpotifyTokenProvider.ensureToken(api.context)) {
        emit(Response.Error(api.context.getString(R.string.error_spotify_not_authenticated)))
        return
    }
    // Offset is left at its default
    Spotify.search(query, listOf("track"), 30).fold(
        onSuccess = { r ->
            emit(Response.Success(
                r.tracks?.items.orEmpty().map { api.run { it.toSongModel() } }
            ))
        },
        onFailure = { e ->
            Log.e("Api", "searchTracks failed", e)
            emit(Response.Error(e.message ?: api.context.getString(R.string.error_generic)))
        }
    )
}
