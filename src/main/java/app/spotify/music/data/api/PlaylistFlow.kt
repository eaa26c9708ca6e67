/*
 * Emits one playlist's header into a flow: Loading first, then exactly one Success or Error.
 * Sources are tried in order: a stored local playlist for ids starting with local_pl_, then an
 * offline saved collection when no token can be ensured, then the Spotify API. Every model id
 * comes from api.stableId on "playlist:" plus that source's id.
 */
package app.spotify.music.data.api

import android.util.Log
import app.spotify.music.R
import app.spotify.music.data.entity.AlbumsModel
import app.spotify.music.data.preferences.LocalPlaylistPref
import app.spotify.music.data.preferences.OfflineCollectionsPref
import com.metrolist.spotify.Spotify
import kotlinx.coroutines.flow.FlowCollector

internal object PlaylistFlow {
    suspend fun FlowCollector<Response<AlbumsModel>>.collectPlaylist(
        playlistId: String,
        api: Api
    ) {
        // Loading goes out before any check, so collectors see it even when validation fails at
        // once.
        emit(Response.Loading())
        if (playlistId.isBlank()) {
            emit(Response.Error(api.context.getString(R.string.error_missing_playlist_id)))
            return
        }

        // A local id with no stored playlist falls through to the token check and remote lookup
        // instead of failing here.
        if (playlistId.startsWith("local_pl_")) {
            val local = LocalPlaylistPref.getLocalPlaylist(api.context, playlistId)
            if (local != null) {
                emit(Response.Success(AlbumsModel(api.stableId("playlist:${local.id}"), api.context.getString(R.string.library_local_playlist), local.coverUri, local.name, "${local.songs.size} ${api.context.getString(R.string.library_songs, local.songs.size)}")))
                return
            }
        }

        // Without a token, fall back to a collection saved for offline use
        if (!SpotifyTokenProvider.ensureToken(api.context)) {
            val offline = OfflineCollectionsPref.getCollection(api.context, playlistId)
            if (offline != null) {
                emit(Response.Success(AlbumsModel(api.stableId("playlist:${offline.id}"), offline.artists, offline.coverUri, offline.name, api.context.getString(R.string.library_available_offline))))
            } else {
                emit(Response.Error(api.context.getString(R.string.error_spotify_not_authenticated)))
            }
            return
        }

        // Only one of onSuccess and onFailure runs, so exactly one result follows Loading.
        Spotify.playlist(playlistId)
            .onSuccess { p ->
                emit(Response.Success(AlbumsModel(api.stableId("playlist:${p.id}"), p.owner?.displayName.orEmpty(), p.images.firstOrNull()?.url.orEmpty(), p.name, api.stripHtml(p.description))))
            }
            .onFailure { e ->
                Log.e("Api", "getPlaylist failed", e)
                // Uses the generic message when the exception carries none.
                emit(Response.Error(e.message ?: api.context.getString(R.string.error_generic)))
            }
    }
}
