/*
 * Loads an artist page from the repository into the artist StateFlow. A repeated call with the
 * same name and id is ignored, so a screen can call load on every composition without restarting
 * the request.
 */
package app.spotify.music.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.spotify.music.data.api.Response
import app.spotify.music.data.entity.ArtistDetails
import app.spotify.music.di.CurrentSongState
import app.spotify.music.ui.repository.AppRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ArtistViewModel @Inject constructor(
    private val repository: AppRepository,
    val currentSongState: CurrentSongState,
) : ViewModel() {
    val artist = MutableStateFlow<Response<ArtistDetails>>(Response.Loading())
    /**
     * The name and id of the last started load; null before the first one.
     */
    private var key: Pair<String, String>? = null

    /** Loads the artist (by [id], else by [name]) with popular tracks and releases, once. */
    fun load(name: String, id: String) {
        // A change in either the name or the id starts a new load.
        if (key == name to id) return
        key = name to id
        viewModelScope.launch { repository.artist(name, id).collect { artist.value = it } }
    }
}
