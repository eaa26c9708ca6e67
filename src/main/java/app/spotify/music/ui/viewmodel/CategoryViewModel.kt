/*
 * Loads one category's playlists into a StateFlow, starting from Loading. A repeated genre is
 * ignored, while a different one starts a new collection.
 */
package app.spotify.music.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.spotify.music.data.api.Response
import app.spotify.music.data.entity.LibraryEntry
import app.spotify.music.ui.repository.AppRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class CategoryViewModel @Inject constructor(private val repository: AppRepository) : ViewModel() {
    val playlists = MutableStateFlow<Response<List<LibraryEntry>>>(Response.Loading())
    private var genre: String? = null

    /** Loads the playlists of category [genre] once. */
    fun load(genre: String) {
        // The first call always passes, because genre starts as null.
        if (genre == this.genre) return
        this.genre = genre
        viewModelScope.launch { repository.categoryPlaylists(genre).collect { playlists.value = it } }
    }
}
