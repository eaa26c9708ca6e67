/*
 * Adds one row per liked song to a lazy list, keyed by song id. Each row checks whether its song
 * is the one the view model reports as current and picks a title colour from that. It builds a
 * remembered play-next action from the player view model and wraps the row content in a swipe
 * handler that runs it.
 */
package app.spotify.music.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.ui.components.SwipeToPlayNextWrapper
import app.spotify.music.ui.theme.appPalette
import app.spotify.music.ui.viewmodel.LikedSongsViewModel
import app.spotify.music.ui.viewmodel.PlayerViewModel

fun LazyListScope.LikedSongsItem(
    items: List<SongsModel>,
    likedSongsViewModel: LikedSongsViewModel,
    playerViewModel: PlayerViewModel,
    context: Context,
    songWillPlayNextTemplate: String,
    filteredSongs: List<SongsModel>,
    likedSongsTitle: String,
    menuSong: MutableState<SongsModel?>
) {
    // The key lambda casts each element to SongsModel and uses its id, so rows follow songs rather
    // than positions when the list changes.
    items(items.size, IndexedItemKey({ _, song -> (song as SongsModel).id }, items), DefaultIndexedItemContentType(items)) { index ->
        val song = items[index]
        val isPlaying = song.id == likedSongsViewModel.currentSongId.value

        // The currently playing song is highlighted with the app palette colour.
        val titleColor = if (isPlaying) appPalette else Color.White

        // The action is rebuilt only when one of these four keys changes, so a different song
        // landing at the same index gets a fresh action.
        val handlePlayNext = remember(playerViewModel, song, context, songWillPlayNextTemplate) {
            PlayNextAction(playerViewModel, song, context, songWillPlayNextTemplate)
        }

        // A swipe runs only the play-next action, while the index and filteredSongs are passed on
        // to the row content.
        SwipeToPlayNextWrapper(
            onPlayNext = { handlePlayNext() },
            content = {
                LikedSongsItemContent(
                    song,
                    likedSongsViewModel,
                    filteredSongs,
                    index,
                    likedSongsTitle,
                    context,
                    menuSong,
                    titleColor
                )
            }
        )
    }
}
