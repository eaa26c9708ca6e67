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
import android.text.Html
import app.spotify.music.data.entity.AlbumsModel
import app.spotify.music.data.entity.ArtistsModel
import app.spotify.music.data.entity.LibraryEntry
import app.spotify.music.data.entity.LibraryKind
import app.spotify.music.data.entity.PodcastModel
import app.spotify.music.data.entity.SearchResults
import app.spotify.music.data.preferences.getLikedSongIds
import app.spotify.music.data.preferences.getPlayedSongs
import app.spotify.music.data.preferences.getSongsByIds
import app.spotify.music.data.api.PlaylistFlow.collectPlaylist
import com.google.gson.Gson
import com.metrolist.spotify.models.SpotifyAlbum
import com.metrolist.spotify.models.SpotifyArtist
import com.metrolist.spotify.models.SpotifyEpisode
import com.metrolist.spotify.models.SpotifyPaging
import com.metrolist.spotify.models.SpotifyPlaylist
import com.metrolist.spotify.models.SpotifyShow
import com.metrolist.spotify.models.SpotifyTrack
import kotlinx.coroutines.runBlocking

@Singleton
class Api @Inject constructor(
    @ApplicationContext val context: Context,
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

    /** Header of a playlist (local, offline or remote). */
    fun getPlaylist(playlistId: String): Flow<Response<AlbumsModel>> = flow { collectPlaylist(playlistId, this@Api) }

    /** Songs, albums, artists, podcasts and episodes matching [query]. */
    fun search(query: String): Flow<Response<SearchResults>> = flow { searchEverything(query, this@Api) }

    fun searchTracks(query: String): Flow<Response<List<SongsModel>>> = flow { searchTracks(query, this@Api) }

    /**
     * The library: local playlists, then (with a session) the user's playlists, saved albums and
     * followed artists, each fetched 50 at a time; the growing list is emitted after every page.
     */
    fun getLibrary(): Flow<Response<List<LibraryEntry>>> = flow {
        emit(Response.Loading())
        val entries = LocalPlaylistPref.getLocalPlaylists(context).map {
            LibraryEntry(it.id, it.name, context.getString(R.string.library_local_playlist), it.coverUri, isPlaylist = true, isLocal = true)
        }.toMutableList()
        emit(Response.Success(entries.toList()))
        if (!SpotifyTokenProvider.ensureToken(context)) return@flow
        val done = allPages({ LibraryPlaylistsPage(it) }) { page ->
            entries += page.map { LibraryEntry(it.id, it.name, it.owner?.displayName.orEmpty(), it.images.firstOrNull()?.url.orEmpty(), isPlaylist = true) }
            emit(Response.Success(entries.toList()))
        }.mapCatching {
            allPages({ LibraryAlbumsPage(it) }) { page ->
                entries += page.map { a -> a.toAlbumModel().let { LibraryEntry(a.id, it.name, it.artists, it.coverUri, kind = LibraryKind.ALBUM, artist = it.artists) } }
                emit(Response.Success(entries.toList()))
            }.getOrThrow()
            allPages({ Spotify.myArtists(limit = 50, offset = it) }) { page ->
                entries += page.map { LibraryEntry(it.id, it.name, "", it.images.firstOrNull()?.url.orEmpty(), kind = LibraryKind.ARTIST) }
                emit(Response.Success(entries.toList()))
            }.getOrThrow()
        }
        done.onFailure { emit(Response.Error(it.message ?: context.getString(R.string.error_generic))) }
    }

    /** Liked songs (newest first), resolved from the account's saved tracks, local playlists and history. */
    fun getLikedSongs(): Flow<Response<List<SongsModel>>> = flow {
        emit(Response.Loading())
        val known = (getPlayedSongs(context) + LocalPlaylistPref.getLocalPlaylists(context).flatMap { it.songs }).toMutableList()
        if (SpotifyTokenProvider.ensureToken(context)) {
            allPages({ Spotify.myTracks(limit = 50, offset = it) }) { page -> known += page.mapNotNull { it.track?.toSongModel() } }
        }
        emit(Response.Success(getSongsByIds(getLikedSongIds(context), known)))
    }

    /** The same key always gives the same id (ids of songs, albums and playlists). */
    fun stableId(key: String): Int = key.hashCode()

    fun stripHtml(html: String?): String =
        Html.fromHtml(html.orEmpty(), Html.FROM_HTML_MODE_LEGACY).toString().trim()

    fun SpotifyTrack.toSongModel(): SongsModel {
        val singer = artists.joinToString(", ") { it.name }
        return SongsModel(stableId("track:$id"), name, singer, album?.name.orEmpty(), album?.images?.firstOrNull()?.url.orEmpty(), "$name - $singer", id, explicit)
    }

    fun SpotifyAlbum.toAlbumModel() = AlbumsModel(
        stableId("album:$id"), artists.joinToString(", ") { it.name }, images.firstOrNull()?.url.orEmpty(), name, releaseDate.take(4),
    )

    fun SpotifyArtist.toArtistModel() = ArtistsModel(name, id, images.firstOrNull()?.url.orEmpty())

    fun SpotifyShow.toPodcastModel() = PodcastModel(id, name, publisher, images.firstOrNull()?.url.orEmpty(), stripHtml(description))

    /** An episode as a playable song; its url is the episode's audio URI. */
    fun SpotifyEpisode.toEpisodeSongModel(show: SpotifyShow?): SongsModel {
        val s = show ?: this.show
        return SongsModel(stableId("episode:$id"), name, s?.name.orEmpty(), s?.name.orEmpty(),
            (images.firstOrNull() ?: s?.images?.firstOrNull())?.url.orEmpty(), audioUri, "", explicit)
    }

    /** Cache of [library]'s JSON. */
    object HomeCache {
        @Volatile internal var library: String? = null
        fun setLibrary(json: String?) { library = json }
    }

    companion object {
        /** The user's playlists as JSON `{"data": [playlist, ...]}`, from the cache unless [ignoreCache]. */
        fun library(ignoreCache: Boolean, setCache: Boolean): String {
            if (!ignoreCache) HomeCache.library?.let { return it }
            val all = mutableListOf<SpotifyPlaylist>()
            runBlocking { allPages({ LibraryPlaylistsPage(it) }) { all += it } }.getOrThrow()
            return "{\"data\":${Gson().toJson(all)}}".also { if (setCache) HomeCache.setLibrary(it) }
        }
    }
}

/** Walks limit/offset pages until total is reached, handing each page's items to [onPage]. */
private suspend fun <T> allPages(page: suspend (Int) -> Result<SpotifyPaging<T>>, onPage: suspend (List<T>) -> Unit): Result<Unit> {
    var offset = 0
    while (true) {
        val p = page(offset).getOrElse { return Result.failure(it) }
        onPage(p.items)
        offset += p.items.size
        if (p.items.isEmpty() || offset >= p.total) return Result.success(Unit)
    }
}
