/*
 * Wraps the play-next call and its confirmation toast in a no-argument function that can be passed
 * as a click handler.
 */
package app.spotify.music.ui.screens

import android.content.Context
import android.widget.Toast
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.ui.viewmodel.PlayerViewModel

/**
 * Nothing is queued until the action runs; the toast follows playNext.
 */
class PlayNextAction(
    private val playerViewModel: PlayerViewModel,
    private val song: SongsModel,
    private val context: Context,
    private val songWillPlayNextTemplate: String,
) : () -> Unit {
    override fun invoke() {
        playerViewModel.playNext(song)
        // String.replace swaps every literal %s, so "Play %s next" with title Intro shows "Play
        // Intro next".
        Toast.makeText(
            context,
            songWillPlayNextTemplate.replace(
                "%s",
                song.title,
            ),
            Toast.LENGTH_SHORT,
        ).show()
    }
}
