/*
 * Starts one liked song as a tap handler: it replaces the queue, updates the shown song state, and
 * then starts the player.
 */
package app.spotify.music.ui.screens

import android.content.Context
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.di.SongPlayer
import app.spotify.music.ui.viewmodel.LikedSongsViewModel

class PlaySongAction(
    private val likedSongsViewModel: LikedSongsViewModel,
    private val filteredSongs: List<SongsModel>,
    private val song: SongsModel,
    private val index: Int,
    private val likedSongsTitle: String,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        likedSongsViewModel.updateQueue(filteredSongs)
        likedSongsViewModel.updateSongState(
            song.coverUri,
            song.title,
            song.singer,
            true,
            song.id,
            index,
            likedSongsTitle,
        )
        // The third argument is "song/" plus the id, so id 42 gives "song/42".
        SongPlayer.playSong(song.url, context, "song/" + song.id)
    }
}
