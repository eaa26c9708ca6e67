package app.spotify.music.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

// No screen reads this model yet; its checked-in factory fixes the constructor.
@HiltViewModel
class AlternativeSearchViewModel @Inject constructor(context: Context) : ViewModel()
