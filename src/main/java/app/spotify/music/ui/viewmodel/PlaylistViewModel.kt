/*
 * Loads a playlist's header and its songs from the Api as two independent flows, each collected in
 * its own coroutine on the IO dispatcher, into playlist and songs. A repeated load with the same
 * id is ignored, and a new id starts both loads again. Queue and now-playing updates are passed on
 * to the shared CurrentSongState.
 */
package app.spotify.music.ui.viewmodel

import androidx.compose.runtime.State
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.spotify.music.data.api.Api
import app.spotify.music.data.api.Response
import app.spotify.music.data.entity.AlbumsModel
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.di.CurrentSongState
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class PlaylistViewModel @Inject constructor(
    private val api: Api,
    private val currentSongState: CurrentSongState,
) : ViewModel() {
    private val _songs = MutableStateFlow<Response<List<SongsModel>>>(Response.Loading())
    private val _playlist = MutableStateFlow<Response<AlbumsModel>>(Response.Loading())
    /**
     * The id whose loads were started; null before the first call.
     */
    private var loadedId: String? = null

    /** The playlist's songs; the list grows page by page while loading. */
    val songs: StateFlow<Response<List<SongsModel>>> = _songs
    val playlist: StateFlow<Response<AlbumsModel>> = _playlist
    val currentSongId: State<Int> = currentSongState.currentSongId

    /** Starts loading the header and songs once per playlist id. */
    fun load(playlistId: String) {
        if (loadedId == playlistId) return
        loadedId = playlistId
        // Two separate coroutines, so the header and the songs arrive independently and either may
        // appear first.
        viewModelScope.launch { api.getPlaylist(playlistId).flowOn(Dispatchers.IO).collect { _playlist.value = it } }
        viewModelScope.launch { api.getPlaylistSongs(playlistId).flowOn(Dispatchers.IO).collect { _songs.value = it } }
    }

    fun updateSongState(cover: String, title: String, singer: String, playing: Boolean, id: Int, index: Int, album: String) =
        currentSongState.updateSongState(cover, title, singer, playing, id, index, album)

    fun updateQueue(songs: List<SongsModel>) = currentSongState.updateQueue(songs)
}
