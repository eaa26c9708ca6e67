/*
 * Turns a playlist id into a flow of song lists, choosing between stored local playlists, offline
 * downloads and paged Spotify requests. A blank id, a stored local playlist, or a missing token
 * each end the flow early. Otherwise the Spotify tracks are fetched 100 at a time, and the growing
 * list is emitted after every page.
 */
package app.spotify.music.data.api

import android.content.Context
import android.util.Log
import app.spotify.music.R
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.LocalPlaylistPref
import app.spotify.music.data.preferences.OfflineCollectionsPref
import app.spotify.music.data.preferences.isDownloaded
import com.metrolist.spotify.Spotify
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@Singleton
class Api @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    /**
     * Loads all tracks for a playlist page by page and emits the growing list after each page.
     * Local playlists are served from prefs; without a Spotify token, only the downloaded songs
     * of a matching offline collection are emitted.
     */
    fun getPlaylistSongs(playlistId: String): Flow<Response<List<SongsModel>>> = flow {
        // Loading is emitted before any branch, so collectors always see it first, even for a
        // blank id.
        emit(Response.Loading())

        if (playlistId.isBlank()) {
            emit(Response.Success(emptyList()))
            return@flow
        }

        // Local playlist — served entirely from prefs.
        if (playlistId.startsWith("local_pl_")) {
            // A "local_pl_" id with no stored playlist falls through to the token check and the
            // Spotify path.
            LocalPlaylistPref.getLocalPlaylist(context, playlistId)?.let {
                emit(Response.Success(it.songs)); return@flow
            }
        }

        if (!SpotifyTokenProvider.ensureToken(context)) {
            val offline = OfflineCollectionsPref.getCollection(context, playlistId)
            if (offline != null) {
                // Only downloaded songs are kept; a 10-song collection with 3 downloaded emits 3.
                val downloadedOnly = offline.songs.filter { isDownloaded(context, it.id.toString()) }
                emit(Response.Success(downloadedOnly))
            } else {
                emit(Response.Error(context.getString(R.string.error_spotify_not_authenticated)))
            }
            return@flow
        }

        val limit = 100
        var offset = 0

        Spotify.playlistTracks(playlistId, limit = limit)
            .onSuccess { firstPage ->
                val songs = firstPage.items.mapNotNull { it.track?.toSongModel() }.toMutableList()
                // A copy is emitted, so later addAll calls never change a list a collector already
                // holds.
                emit(Response.Success(songs.toList()))

                // Offset counts raw items, including ones whose null track was dropped, so it
                // follows server positions.
                offset += firstPage.items.size
                // With total 250, offset goes 0, 100, 200, 250: three requests, four emissions
                // counting the first.
                while (offset < firstPage.total && firstPage.items.isNotEmpty()) {
                    val nextPage = Spotify.playlistTracks(playlistId, limit = limit, offset = offset)
                        .getOrNull() ?: break
                    if (nextPage.items.isEmpty()) break
                    songs.addAll(nextPage.items.mapNotNull { it.track?.toSongModel() })
                    offset += nextPage.items.size
                    emit(Response.Success(songs.toList()))
                }
            }
            .onFailure {
                Log.e("Api", "getPlaylistSongs failed", it)
                // An Error is emitted only when the first page fails.
                emit(Response.Error(it.message ?: context.getString(R.string.error_generic)))
            }
    }

}
