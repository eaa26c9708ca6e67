/*
 * Loads the liked songs once, at construction, from the Api on the IO dispatcher into songs. The
 * screen can then drop a song from that list, start a shuffled play, and pass queue and
 * now-playing changes on to the shared CurrentSongState; play and pause go straight to SongPlayer.
 */
package app.spotify.music.ui.viewmodel

import androidx.compose.runtime.State
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.spotify.music.data.api.Api
import app.spotify.music.data.api.Response
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.di.CurrentSongState
import app.spotify.music.di.SongPlayer
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class LikedSongsViewModel @Inject constructor(
    api: Api,
    private val currentSongState: CurrentSongState,
) : ViewModel() {
    /**
     * Loading until the first emission from the Api.
     */
    private val _songs = MutableStateFlow<Response<List<SongsModel>>>(Response.Loading())

    /** The liked songs, newest like first. */
    val songs: StateFlow<Response<List<SongsModel>>> = _songs
    val currentSongTitle: State<String> = currentSongState.currentSongTitle
    val currentSongId: State<Int> = currentSongState.currentSongId
    val currentSongPlayingState: State<Boolean> = currentSongState.isSongPlaying

    init {
        // flowOn moves the upstream work to the IO dispatcher, while the assignment runs in
        // viewModelScope.
        viewModelScope.launch { api.getLikedSongs().flowOn(Dispatchers.IO).collect { _songs.value = it } }
    }

    /** Drops the song from the loaded list without reloading. */
    fun removeLocally(id: Int) {
        // Only a loaded list is trimmed; while Loading or after an Error nothing changes.
        val loaded = _songs.value as? Response.Success ?: return
        // Removes every song with that id, so duplicates of one song all go.
        _songs.value = Response.Success(loaded.data.filter { it.id != id })
    }

    /** Queues the songs in random order and returns the first one (null for no songs). */
    fun startShuffled(songs: List<SongsModel>): SongsModel? {
        // An empty list leaves the current queue untouched.
        if (songs.isEmpty()) return null
        val shuffled = songs.shuffled()
        // The shuffled list becomes the queue and its first item is returned, so the caller can
        // play it as index 0.
        updateQueue(shuffled)
        return shuffled[0]
    }

    /**
     * The arguments keep CurrentSongState.updateSongState's order and are passed through
     * unchanged.
     */
    fun updateSongState(cover: String, title: String, singer: String, playing: Boolean, id: Int, index: Int, album: String) =
        currentSongState.updateSongState(cover, title, singer, playing, id, index, album)

    fun updateQueue(songs: List<SongsModel>) = currentSongState.updateQueue(songs)

    fun setPlaying(playing: Boolean) = SongPlayer.setPlaying(playing)
}
