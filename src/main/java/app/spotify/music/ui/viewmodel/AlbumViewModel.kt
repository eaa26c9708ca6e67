/*
 * Loads one album into a StateFlow for the album screen and forwards queue and now-playing changes
 * to the shared CurrentSongState. loadAlbum picks its source by name: the Liked Songs name turns
 * the repository's liked-songs stream into an AlbumDetails, and any other name streams the
 * repository's album as it arrives. likeState is a Compose flag that the screen flips after a like
 * toggle.
 */
package app.spotify.music.ui.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.spotify.music.data.api.Response
import app.spotify.music.data.entity.AlbumDetails
import app.spotify.music.data.entity.AlbumsModel
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.di.CurrentSongState
import app.spotify.music.ui.repository.AppRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AlbumViewModel @Inject constructor(
    private val repository: AppRepository,
    val currentSongState: CurrentSongState,
) : ViewModel() {
    // Flipped on every like toggle, so the like icons re-read the stored likes.
    private val _likeState = mutableStateOf(false)
    val likeState: State<Boolean> = _likeState

    /**
     * Both are read from the shared CurrentSongState, so they change whenever any holder of that
     * state updates it.
     */
    val currentSongPlayingState: State<Boolean> = currentSongState.isSongPlaying
    val currentSongId: State<Int> = currentSongState.currentSongId

    /**
     * Starts as Loading so the screen has a state before the first emission.
     */
    private val _album = MutableStateFlow<Response<AlbumDetails>>(Response.Loading())
    val album = _album.asStateFlow()

    /** The album called [name] by [artist]; the "Liked Songs" album holds the liked songs. */
    fun loadAlbum(name: String, artist: String) = viewModelScope.launch {
        // An exact, case-sensitive match on the name; the artist is not used on this path.
        if (name == LIKED_SONGS) {
            // A success becomes an album with the given name and the first liked song's cover, or
            // an empty cover when nothing is liked; an error keeps its message, and any other
            // state becomes Loading.
            repository.getLikedSongs().collect { r ->
                _album.value = when (r) {
                    is Response.Success -> Response.Success(AlbumDetails(AlbumsModel(name = name, coverUri = r.data.firstOrNull()?.coverUri.orEmpty()), r.data))
                    is Response.Error -> Response.Error(r.message)
                    else -> Response.Loading()
                }
            }
        } else {
            repository.album(name, artist).collect { _album.value = it }
        }
    }

    fun updateLikeState(value: Boolean) {
        _likeState.value = value
    }

    fun updateQueue(songs: List<SongsModel>) = currentSongState.updateQueue(songs)

    /**
     * CurrentSongState.updateSongState takes cover, title and singer first and the playing flag
     * fourth, so the arguments are reordered here.
     */
    fun updateSongState(
        isSongPlaying: Boolean,
        currentSongCover: String,
        currentSongTitle: String,
        currentSinger: String,
        currentSongId: Int,
        currentPlayingIndex: Int,
        currentAlbum: String,
    ) = currentSongState.updateSongState(
        currentSongCover, currentSongTitle, currentSinger, isSongPlaying, currentSongId, currentPlayingIndex, currentAlbum,
    )

    companion object {
        const val LIKED_SONGS = "Liked Songs"
    }
}
