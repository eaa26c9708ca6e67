package app.spotify.music.ui.screens

import android.content.Context
import android.widget.Toast
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.ui.viewmodel.PlayerViewModel

/**
 * Nothing is queued until the returned lambda runs; the toast follows playNext.
 */
private fun playNextAction(playerViewModel: PlayerViewModel, song: SongsModel, context: Context): () -> Unit {
    return {
        playerViewModel.playNext(song)
        Toast.makeText(context, "${song.title} will play next", Toast.LENGTH_SHORT).show()
    }
}
