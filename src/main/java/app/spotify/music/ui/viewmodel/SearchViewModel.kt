/*
 * Turns the text in query into search results. Each new query value maps to repository.search, and
 * flatMapLatest drops the flow of the previous query. results starts as an empty successful
 * SearchResults and collects Eagerly from construction, so a search for the empty query runs at
 * once.
 */
package app.spotify.music.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.spotify.music.data.api.Response
import app.spotify.music.data.entity.SearchResults
import app.spotify.music.di.CurrentSongState
import app.spotify.music.ui.repository.AppRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class SearchViewModel @Inject constructor(
    repository: AppRepository,
    val currentSongState: CurrentSongState,
) : ViewModel() {
    /**
     * Starts empty, so the first search is for the empty string.
     */
    val query = MutableStateFlow("")

    /** Results of the latest query; a newer query cancels the search of an older one. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val results = query.flatMapLatest { repository.search(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, Response.Success(SearchResults()))

    fun search(text: String) {
        // A StateFlow skips a value equal to the current one, so searching the same text again
        // starts no new search.
        query.value = text
    }
}
