package app.spotify.music.di

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.spotify.music.data.entity.SongsModel
import javax.inject.Inject
import javax.inject.Singleton

/** The one now-playing state every view model and the player share (SongPlayer.boundState). */
@Singleton
class CurrentSongState @Inject constructor() {
    val currentSongTitle = mutableStateOf("")
    val currentSinger = mutableStateOf("")
    val currentSongCover = mutableStateOf("")
    val currentSongId = mutableStateOf(0)
    val currentPlayingIndex = mutableStateOf(0)
    val currentAlbum = mutableStateOf("")
    val isSongPlaying = mutableStateOf(false)
    val queue = mutableStateOf<List<SongsModel>>(emptyList())
    var songUrl by mutableStateOf("")

    init {
        SongPlayer.boundState = this
    }

    fun updateSongState(
        changeCover: String,
        changeTitle: String,
        changeArtist: String,
        changeIsPlaying: Boolean,
        changeSongId: Int,
        nextSongPosition: Int,
        changeAlbum: String,
    ) {
        currentSongCover.value = changeCover
        currentSongTitle.value = changeTitle
        currentSinger.value = changeArtist
        isSongPlaying.value = changeIsPlaying
        currentSongId.value = changeSongId
        currentPlayingIndex.value = nextSongPosition
        currentAlbum.value = changeAlbum
    }

    fun updateQueue(songs: List<SongsModel>) {
        queue.value = songs
    }
}
