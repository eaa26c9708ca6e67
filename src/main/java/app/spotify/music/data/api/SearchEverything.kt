/*
 * Runs a combined Spotify search and reports its progress to a flow collector: first Loading, then
 * exactly one Success or Error. It checks the query and then the token. It searches tracks, albums
 * and artists in one request and podcasts in a second. Every item is converted through Api's
 * mapping extensions into one SearchResults.
 */
package app.spotify.music.data.api

import android.util.Log
import app.spotify.music.R
import app.spotify.music.data.entity.SearchResults
import com.metrolist.spotify.Spotify
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Response<SearchResults>>.searchEverything(query: String, api: Api) {
    emit(Response.Loading())
    // A blank query emits an empty SearchResults without checking the token or calling Spotify.
    if (query.isBlank()) {
        emit(Response.Success(SearchResults()))
        return
    }
    if (!SpotifyTokenProvider.ensureToken(api.context)) {
        emit(Response.Error(api.context.getString(R.string.error_spotify_not_authenticated)))
        return
    }
    // Offset is left at its default
    val result = Spotify.search(query, listOf("track", "album", "artist"), 20)
    result.onFailure { e ->
        Log.e("Api", "searchEverything failed", e)
        emit(Response.Error(e.message ?: api.context.getString(R.string.error_generic)))
        // This return leaves searchEverything itself, because the onFailure lambda is inlined, so
        // the podcast search never runs after a main-search failure.
        return
    }
    val r = result.getOrThrow()

    // A podcast search failure is only logged; the other results are still emitted
    val showsResult = Spotify.searchPodcasts(query, 12)
    showsResult.onFailure { e ->
        Log.e("Api", "searchPodcasts FAILED: ${e.message}", e)
    }
    val showsPage = showsResult.getOrNull()
    
    // -1 in this log means the page was missing, which is different from an empty list.
    Log.d("Api", "podcasts: shows=${showsPage?.shows?.items?.size ?: -1} episodes=${showsPage?.episodes?.items?.size ?: -1}")

    val searchResults = SearchResults(
        r.tracks?.items.orEmpty().map { api.run { it.toSongModel() } },
        r.albums?.items.orEmpty().map { api.run { it.toAlbumModel() } },
        r.artists?.items.orEmpty().map { api.run { it.toArtistModel() } },
        showsPage?.shows?.items.orEmpty().map { api.run { it.toPodcastModel() } },
        showsPage?.episodes?.items.orEmpty().map { api.run { it.toEpisodeSongModel(null) } },
    )
    emit(Response.Success(searchResults))
}
