/*
 * Serves catalogue data to the view models as flows of Response. Some methods hand back Api's own
 * flows untouched. The rest run their look-up through load, which emits Loading and stops with an
 * Error when no token can be had. Otherwise it emits Success, or turns any thrown failure into an
 * Error carrying its message. Inside those blocks Api is the receiver, so context means
 * api.context.
 */
package app.spotify.music.ui.repository

import app.spotify.music.R
import app.spotify.music.data.api.Api
import app.spotify.music.data.api.Response
import app.spotify.music.data.api.SpotifyTokenProvider
import app.spotify.music.data.entity.AlbumDetails
import app.spotify.music.data.entity.ArtistDetails
import app.spotify.music.data.entity.ArtistTrackUi
import app.spotify.music.data.entity.CategoryModel
import app.spotify.music.data.entity.LibraryEntry
import app.spotify.music.data.entity.ShowDetails
import com.metrolist.spotify.Spotify
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Catalogue look-ups for the view models, over [Api] (whose flows it also hands out). */
@Singleton
class AppRepository @Inject constructor(val api: Api) {

    /**
     * Returned as Api builds them, so load's token check and Loading step do not apply to these.
     */
    fun getPlaylistSongs(id: String) = api.getPlaylistSongs(id)
    fun getPlaylist(id: String) = api.getPlaylist(id)
    fun search(query: String) = api.search(query)
    fun searchTracks(query: String) = api.searchTracks(query)
    fun getLibrary() = api.getLibrary()
    fun getLikedSongs() = api.getLikedSongs()

    /** Loading, then the result of [block] (Error without a session or on failure). */
    private fun <T> load(block: suspend Api.() -> T): Flow<Response<T>> = flow {
        emit(Response.Loading())
        if (!SpotifyTokenProvider.ensureToken(api.context)) {
            emit(Response.Error(api.context.getString(R.string.error_spotify_not_authenticated)))
            return@flow
        }
        // A failed getOrThrow or a NoSuchElementException ends here as an Error; a failure with no
        // message gets the generic string instead.
        emit(runCatching { api.block() }.fold({ Response.Success(it) }, { Response.Error(it.message ?: api.context.getString(R.string.error_generic)) }))
    }

    /** The album called [name] by [artist] (best match of a search), with its songs. */
    fun album(name: String, artist: String): Flow<Response<AlbumDetails>> = load {
        // Searches name plus artist first and, only if that finds no album, the name alone, asking
        // for 20 results each time. Example: "Help X" with no hits is retried as "Help".
        val found = Spotify.search("$name $artist", listOf("album"), 20).getOrThrow().albums?.items.orEmpty()
            .ifEmpty { Spotify.search(name, listOf("album"), 20).getOrThrow().albums?.items.orEmpty() }
        // Picks a case-insensitive exact title with a matching artist, else an exact title, else
        // the first hit. An empty result throws, which load reports as an Error.
        val a = found.firstOrNull { it.name.equals(name, true) && it.artists.any { ar -> ar.name.equals(artist, true) } }
            ?: found.firstOrNull { it.name.equals(name, true) } ?: found.firstOrNull()
            ?: throw NoSuchElementException(context.getString(R.string.error_album_not_found))
        // Each track is copied with the found album before conversion, so every song carries that
        // album; 50 tracks are asked for.
        AlbumDetails(a.toAlbumModel(), Spotify.albumTracks(a.id, 50).getOrThrow().items.map { it.copy(album = a).toSongModel() })
    }

    /** The artist (by [id], else the best name match) with popular tracks and releases. */
    fun artist(name: String, id: String): Flow<Response<ArtistDetails>> = load {
        // A blank id, or an id look-up that fails, falls back to the first of five name-search
        // results; a failed search throws instead.
        val ar = (if (id.isNotBlank()) Spotify.artist(id).getOrNull() else null)
            ?: Spotify.search(name, listOf("artist"), 5).getOrThrow().artists?.items?.firstOrNull()
            ?: throw NoSuchElementException(context.getString(R.string.error_artist_not_found))
        ArtistDetails(
            ar.toArtistModel(),
            Spotify.artistTopTracks(ar.id).getOrThrow().map { ArtistTrackUi(it.toSongModel()) },
            Spotify.artistAlbums(ar.id, 50).getOrThrow().items.map { it.toAlbumModel() },
        )
    }

    fun categories(): Flow<Response<List<CategoryModel>>> = load {
        Spotify.categories().getOrThrow().items.map { CategoryModel(it.id, it.name, it.icons.firstOrNull()?.url.orEmpty()) }
    }

    fun categoryPlaylists(id: String): Flow<Response<List<LibraryEntry>>> = load {
        Spotify.categoryPlaylists(id).getOrThrow().items.map {
            LibraryEntry(it.id, it.name, it.owner?.displayName.orEmpty(), it.images.firstOrNull()?.url.orEmpty(), isPlaylist = true)
        }
    }

    /** A podcast show and its episodes (newest first) as playable songs. */
    fun show(id: String): Flow<Response<ShowDetails>> = load {
        val s = Spotify.show(id).getOrThrow()
        ShowDetails(s.toPodcastModel(), Spotify.showEpisodes(id).getOrThrow().items.map { it.toEpisodeSongModel(s) })
    }
}
