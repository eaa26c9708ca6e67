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
import app.spotify.music.data.entity.AlbumsModel
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.ui.components.ExplicitBadge
import app.spotify.music.ui.theme.AppBackground
import app.spotify.music.ui.viewmodel.PlaylistViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

/**
 * Draws one song row: a long press puts this song in menuSong, and a tap runs the action built by
 * queuePlaySongAction.
 */
internal class SongRowContent(
    private val song: SongsModel,
    private val playlistViewModel: PlaylistViewModel,
    private val filteredSongs: List<SongsModel>,
    private val index: Int,
    private val playlist: AlbumsModel,
    private val context: Context,
    private val menuSong: MutableState<SongsModel?>,
    private val currentColor: Color
) {
    /**
     * Opts into the experimental Foundation API for combinedClickable and the experimental Glide
     * Compose API for GlideImage; without it the compiler flags those calls.
     */
    @OptIn(ExperimentalFoundationApi::class, ExperimentalGlideComposeApi::class)
    @Composable
    operator fun invoke() {
        // Remembered so the same interaction source is reused across recompositions instead of a
        // new one being created each time.
        val interactionSource = remember { MutableInteractionSource() }
        // Long press opens the menu for this song
        val onLong: () -> Unit = remember(song) { setMenuSongAction(song, menuSong) }
        // The tap action is rebuilt only when one of these six keys changes; a new currentColor or
        // menuSong alone keeps the remembered lambda.
        val onTap = remember(playlistViewModel, filteredSongs, song, index, playlist, context) {
            queuePlaySongAction(playlistViewModel, filteredSongs, song, index, playlist, context)
        }
            // Modifier order matters: background and combinedClickable come before padding, so the
            // color and the touch target also cover the 20dp and 8dp padding; indication = null
            // means presses draw no ripple.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppBackground)
                    .combinedClickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onLongClick = onLong,
                        onClick = onTap,
                    )
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The cover is cropped to fill a 48dp square with 4dp rounded corners; if Glide
                // fails to load coverUri, the placeholder drawable is shown instead.
                GlideImage(
                    model = song.coverUri,
                    contentDescription = "",
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    contentScale = ContentScale.Crop,
                    failure = placeholder(R.drawable.placeholder)
                )

                // The text column starts 12dp after the cover, so with the row's 20dp padding its
                // left edge sits at 20 + 48 + 12 = 80dp; its width is fixed at 280dp rather than
                // taking the remaining space.
                Column(
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .width(280.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The badge and its 4dp gap appear only for explicit songs, so in that
                        // case the title shifts right by the badge width plus 4dp.
                        if (song.explicit) {
                            ExplicitBadge()
                            Spacer(modifier = Modifier.width(4.dp))
                        }
                        // Only the title uses currentColor; it is capped at one line, so a long
                        // title is cut off instead of pushing the singer line down.
                        Text(
                            text = song.title,
                            color = currentColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                        )
                    }
                    // The singer line is always gray, independent of currentColor, and is also
                    // limited to one line.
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
    }
