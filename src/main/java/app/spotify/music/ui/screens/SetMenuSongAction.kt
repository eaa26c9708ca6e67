/*
 * Builds a callback that stores the given song as the current menu song.
 */
package app.spotify.music.ui.screens

import androidx.compose.runtime.MutableState
import app.spotify.music.data.entity.SongsModel

internal fun setMenuSongAction(song: SongsModel, menuSong: MutableState<SongsModel?>): () -> Unit {
    return { menuSong.value = song }
}
