/*
 * Loads one show and its episodes from the repository into the show StateFlow, starting from
 * Loading. A repeated id is ignored, and a different one starts a new collection.
 */
package app.spotify.music.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.spotify.music.data.api.Response
import app.spotify.music.data.entity.ShowDetails
import app.spotify.music.di.CurrentSongState
import app.spotify.music.ui.repository.AppRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ShowViewModel @Inject constructor(
    private val repository: AppRepository,
    val currentSongState: CurrentSongState,
) : ViewModel() {
    val show = MutableStateFlow<Response<ShowDetails>>(Response.Loading())
    private var showId: String? = null

    /** Loads show [id] and its episodes once. */
    fun load(id: String) {
        // The first call always passes, because showId starts as null.
        if (id == showId) return
        showId = id
        viewModelScope.launch { repository.show(id).collect { show.value = it } }
    }
}
