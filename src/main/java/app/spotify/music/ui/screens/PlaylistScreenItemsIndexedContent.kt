/*
 * Renders one row of a playlist's lazy list. It takes the song at the given index, colours its
 * text by whether it is the current song, and puts the row content inside a swipe-to-play-next
 * wrapper driven by a remembered action.
 */
package app.spotify.music.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import app.spotify.music.R
import app.spotify.music.data.entity.AlbumsModel
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.ui.components.SwipeToPlayNextWrapper
import app.spotify.music.ui.theme.appPalette
import app.spotify.music.ui.viewmodel.PlayerViewModel
import app.spotify.music.ui.viewmodel.PlaylistViewModel

/**
 * Holds everything a row needs so the list can call it once per index; items is read by direct
 * index, so the index must lie within its bounds.
 */
internal class PlaylistScreenItemsIndexedContent(
    private val items: MutableList<SongsModel>,
    private val playlistViewModel: PlaylistViewModel,
    private val playerViewModel: PlayerViewModel,
    private val context: Context,
    private val filteredSongs: MutableList<SongsModel>,
    private val playlist: AlbumsModel,
    private val menuSongState: MutableState<SongsModel?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val song = items[index]
        // The song that is currently playing is highlighted with the app palette colour
        val textColor = if (song.id == playlistViewModel.currentSongId.value) appPalette else Color.White
        // Keyed on the player view model, song and context, so the action is rebuilt only when one
        // of these changes rather than on every recomposition.
        val swipeAction = remember(playerViewModel, song, context) {
            // The message resource is formatted with a literal %s argument, not with the song's
            // details.
            PlayNextAction(playerViewModel, song, context, context.getString(R.string.song_will_play_next, "%s"))
        }
        // SongRowContent is built and then invoked inside the content lambda, so the row is
        // composed within the wrapper.
        SwipeToPlayNextWrapper(onPlayNext = swipeAction, content = { SongRowContent(song, playlistViewModel, filteredSongs, index, playlist, context, menuSongState, textColor)() })
    }
}
