/*
 * Draws one row of the liked-songs list: a 48dp rounded cover image, an optional explicit badge,
 * then the title and singer stacked in one column. Tap and long-press handlers are built as small
 * action objects and remembered against their inputs, so recompositions with unchanged inputs
 * reuse the same handler instances. A long press writes the song into menuSong, state that the
 * caller shares and reads. A tap hands filteredSongs to the view model as the queue, updates the
 * playing-song state, and then starts playback.
 */
package app.spotify.music.ui.screens

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.spotify.music.R
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.ui.components.ExplicitBadge
import app.spotify.music.ui.theme.AppBackground
import app.spotify.music.ui.viewmodel.LikedSongsViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

@OptIn(ExperimentalFoundationApi::class, ExperimentalGlideComposeApi::class)
@Composable
fun LikedSongsItemContent(
    song: SongsModel,
    likedSongsViewModel: LikedSongsViewModel,
    filteredSongs: List<SongsModel>,
    index: Int,
    likedSongsTitle: String,
    context: Context,
    menuSong: MutableState<SongsModel?>,
    currentColor: Color,
) {
    // Remembered so the same interaction source survives recomposition; with indication set to
    // null below, presses draw no ripple.
    val mutableInteractionSource = remember { MutableInteractionSource() }
    // Long press selects the song for the menu
    val onLongClick = remember(song) {
        // Keyed on song only, so the handler is rebuilt just when the row shows a different song.
        SelectMenuSongAction(song, menuSong)
    }
    // Tap queues the filtered list and plays this song
    val onClick = remember(likedSongsViewModel, filteredSongs, song, index, likedSongsTitle, context) {
        // Every captured value is a key, so a new filter result or a shifted index yields a fresh
        // action that queues the current list rather than a stale one.
        PlaySongAction(likedSongsViewModel, filteredSongs, song, index, likedSongsTitle, context)
    }
    // Background and clickable come before padding, so the 20dp by 8dp padding is painted and also
    // reacts to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppBackground)
            .combinedClickable(
                interactionSource = mutableInteractionSource,
                indication = null,
                onLongClick = onLongClick,
                onClick = onClick,
            )
            .padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An empty content description is passed; a failed load shows the placeholder drawable
        // instead of the cover.
        GlideImage(
            model = song.coverUri,
            contentDescription = "",
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(4.dp)),
            contentScale = ContentScale.Crop,
            failure = placeholder(R.drawable.placeholder),
        )
        // The fixed 280dp width bounds the text, so titles and singers longer than one line at
        // this width are cut off by maxLines.
        Column(
            modifier = Modifier
                .padding(start = 12.dp)
                .width(280.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The badge and its 4dp gap appear only for explicit songs, so other titles start
                // flush with the singer line.
                if (song.explicit) {
                    ExplicitBadge()
                    Spacer(Modifier.width(4.dp))
                }
                // The title colour comes from the caller, while the singer line below is always
                // gray.
                Text(
                    text = song.title,
                    color = currentColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                )
            }
            Text(
                text = song.singer,
                color = Color.Gray,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
        }
    }
}
