/*
 * Stores a chosen song in shared Compose state; the liked-songs row uses it as its long-press
 * handler.
 */
package app.spotify.music.ui.screens

import androidx.compose.runtime.MutableState
import app.spotify.music.data.entity.SongsModel

class SelectMenuSongAction(
    private val song: SongsModel,
    private val menuSong: MutableState<SongsModel?>,
) : () -> Unit {
    override fun invoke() {
        // Replaces any earlier selection.
        menuSong.value = song
    }
}
