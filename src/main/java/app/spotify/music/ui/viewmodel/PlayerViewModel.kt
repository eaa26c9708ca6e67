/*
 * Backs the player and queue screens. It mirrors the fields of the shared CurrentSongState as
 * Compose State, edits the queue by building a new list and handing it to updateQueue, and moves
 * between songs by index through SongPlayer. Next and previous count from currentPlayingIndex, so
 * they rely on that index matching the queue passed in.
 */
package app.spotify.music.ui.viewmodel

import android.content.Context
import androidx.compose.runtime.State
import androidx.lifecycle.ViewModel
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.di.CurrentSongState
import app.spotify.music.di.SongPlayer
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class PlayerViewModel @Inject constructor(val currentSongState: CurrentSongState) : ViewModel() {
    val currentSongTitle: State<String> = currentSongState.currentSongTitle
    val currentSinger: State<String> = currentSongState.currentSinger
    val currentSongCover: State<String> = currentSongState.currentSongCover
    val currentSongId: State<Int> = currentSongState.currentSongId
    val currentPlayingIndex: State<Int> = currentSongState.currentPlayingIndex
    val currentAlbum: State<String> = currentSongState.currentAlbum
    val isSongPlaying: State<Boolean> = currentSongState.isSongPlaying
    val queue: State<List<SongsModel>> = currentSongState.queue

    fun updateQueue(songs: List<SongsModel>) = currentSongState.updateQueue(songs)

    fun updateSongState(
        coverUri: String,
        songTitle: String,
        currentArtist: String,
        shouldPlay: Boolean,
        songId: Int,
        songIndex: Int,
        album: String,
    ) = currentSongState.updateSongState(coverUri, songTitle, currentArtist, shouldPlay, songId, songIndex, album)

    /** Inserts [song] right after the current song. */
    fun playNext(song: SongsModel) {
        // A copy is edited and the whole new list replaces the queue.
        val q = queue.value.toMutableList()
        // One after the current index, clamped to 0 through the size: at index 2 in a queue of 5
        // the song goes to position 3; an index of -1 puts it first, and an index past the end
        // appends it.
        q.add((currentPlayingIndex.value + 1).coerceIn(0, q.size), song)
        updateQueue(q)
    }

    /** Appends [songs] to the queue. */
    fun addAllToQueue(songs: List<SongsModel>) = updateQueue(queue.value + songs)

    fun playNextSong(queue: List<SongsModel>, context: Context) {
        // On the last song, next equals the queue size and nothing plays; there is no wrap-around.
        val next = currentPlayingIndex.value + 1
        if (next < queue.size) SongPlayer.playQueueIndex(queue, next, context)
    }

    /** Plays the previous song, or restarts the first one. */
    fun playPreviousSong(queue: List<SongsModel>, context: Context) {
        val prev = currentPlayingIndex.value - 1
        // At index 0, prev is -1, so the current song restarts from position 0.
        if (prev >= 0) SongPlayer.playQueueIndex(queue, prev, context) else SongPlayer.seekTo(0)
    }

    /** Plays queue[index] (queue screen tap). */
    fun playAt(index: Int, context: Context) = SongPlayer.playQueueIndex(queue.value, index, context)

    /**
     * Flips relative to the shared playing flag.
     */
    fun togglePlay(context: Context) = SongPlayer.setPlaying(!isSongPlaying.value, context)

    fun seekTo(positionMs: Long) = SongPlayer.seekTo(positionMs)

    /**
     * Read from SongPlayer when called, not held as State, so a screen must call these again to
     * see the position change.
     */
    fun currentPositionMs(): Long = SongPlayer.currentPositionMs

    fun durationMs(): Long = SongPlayer.durationMs
}
