/*
 * Exposes the catalogue's browse categories as a StateFlow that starts as Loading and, being
 * shared Eagerly, collects the repository as soon as the view model is built. It also hands the
 * home screen the shared now-playing state.
 */
package app.spotify.music.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.spotify.music.data.api.Response
import app.spotify.music.di.CurrentSongState
import app.spotify.music.ui.repository.AppRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class HomeViewModel @Inject constructor(
    repository: AppRepository,
    val currentSongState: CurrentSongState,
) : ViewModel() {
    /** The catalogue's browse categories. */
    val categories = repository.categories().stateIn(viewModelScope, SharingStarted.Eagerly, Response.Loading())
}
