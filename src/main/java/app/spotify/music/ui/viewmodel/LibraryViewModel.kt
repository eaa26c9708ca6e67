/*
 * Builds the library screen's two lists from two sources: fixed Liked Songs and Downloaded tiles
 * whose counts come from stored preferences, and the repository's library. Each source is kept in
 * its own private field, and publish merges both whenever either changes, so loadTiles and
 * loadLibrary may be called in any order. entries gets the tiles followed by the non-artist
 * library entries; artist entries become ArtistsModel items in artists.
 */
package app.spotify.music.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.spotify.music.R
import app.spotify.music.data.api.Response
import app.spotify.music.data.entity.ArtistsModel
import app.spotify.music.data.entity.LibraryEntry
import app.spotify.music.data.entity.LibraryKind
import app.spotify.music.data.preferences.getDownloads
import app.spotify.music.data.preferences.getLikedSongIds
import app.spotify.music.di.CurrentSongState
import app.spotify.music.ui.repository.AppRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LibraryViewModel @Inject constructor(
    private val repository: AppRepository,
    val currentSongState: CurrentSongState,
    @ApplicationContext private val context: Context,
) : ViewModel() {
    /**
     * Empty until loadTiles runs, so entries starts with no tiles.
     */
    private var tiles = emptyList<LibraryEntry>()
    /**
     * The last successful library; it is kept while a reload is loading or fails.
     */
    private var library = emptyList<LibraryEntry>()
    /**
     * The running library collection, kept so that a new loadLibrary can cancel it.
     */
    private var libraryJob: Job? = null

    // The library's playlists and albums, after the Liked Songs and Downloaded tiles.
    private val _entries = MutableStateFlow<List<LibraryEntry>>(emptyList())
    val entries = _entries.asStateFlow()

    private val _artists = MutableStateFlow<List<ArtistsModel>>(emptyList())
    val artists = _artists.asStateFlow()

    /** Liked Songs and Downloaded tiles, with the counts of the stored likes and downloads. */
    fun loadTiles() {
        // Counts are read once from preferences when this runs, so the tiles show new likes or
        // downloads only after another call.
        tiles = listOf(
            LibraryEntry("liked-songs", context.getString(R.string.library_liked_songs),
                context.getString(R.string.library_tile_song_count, getLikedSongIds(context).size), isPlaylist = true),
            LibraryEntry("downloaded-offline", context.getString(R.string.library_downloaded),
                context.getString(R.string.library_tile_song_count, getDownloads(context).size), isPlaylist = true),
        )
        publish()
    }

    /** Local playlists, the user's playlists, saved albums and followed artists. */
    fun loadLibrary() {
        // Without this cancel, an older collection could keep overwriting library after a reload.
        libraryJob?.cancel()
        libraryJob = viewModelScope.launch {
            repository.getLibrary().collect {
                // Only a Success replaces the library; Loading and Error leave the last list on
                // screen.
                if (it is Response.Success) {
                    library = it.data
                    publish()
                }
            }
        }
    }

    private fun publish() {
        // For example, two tiles plus a library of a playlist, an album and an artist give four
        // entries here and one artist below.
        _entries.value = tiles + library.filter { it.kind != LibraryKind.ARTIST }
        _artists.value = library.filter { it.kind == LibraryKind.ARTIST }.map { ArtistsModel(it.name, it.spotifyId, it.coverUri) }
    }
}
