/*
 * Builds the options sheet for one song. A header shows the song's cover, title and singer,
 * followed by rows for like or unlike, play next, add to queue, add to playlist, and go to artist
 * or album. Each row is a SongOption whose click lambda acts on the liked-song preferences and
 * SpotifySync, on PlayerViewModel, or on the nav controller. Choosing the playlist row sets local
 * state, so the next composition renders SavedInSheet instead of this sheet, with the same
 * onDismiss passed along.
 */
package app.spotify.music.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.api.SpotifySync
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.addLikedSongId
import app.spotify.music.data.preferences.isSongLiked
import app.spotify.music.data.preferences.removeLikedSongId
import app.spotify.music.ui.navigation.albumRoute
import app.spotify.music.ui.navigation.artistRoute
import app.spotify.music.ui.theme.appPalette
import app.spotify.music.ui.viewmodel.PlayerViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

/**
 * The long-press menu of a song row. Every option closes the menu through onDismiss, except
 * "Add to playlist", which swaps it for SavedInSheet (whose dismissal then closes both).
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalGlideComposeApi::class)
@Composable
fun SongOptionsSheet(song: SongsModel, navController: NavController, context: Context, onDismiss: () -> Unit) {
    // The shared player view model is resolved through Hilt for the play-next and add-to-queue
    // actions.
    val playerViewModel: PlayerViewModel = hiltViewModel()
    // This value is remembered without a key, so it stays as read when the sheet first composed.
    // The song id is turned into a string for the preference helpers.
    val isLiked = remember { isSongLiked(context, song.id.toString()) }
    var showSavedIn by remember { mutableStateOf(false) }
    // These toast strings are resolved during composition because stringResource is composable and
    // cannot be called inside the click lambdas where the toasts are shown.
    val playNextText = stringResource(R.string.song_will_play_next, song.title)
    val addedToQueueText = stringResource(R.string.song_added_to_queue, song.title)
    // Returning here means ModalBottomSheet is not composed at all while SavedInSheet is shown, so
    // only one sheet is on screen.
    if (showSavedIn) {
        SavedInSheet(song = song, context = context, onDismiss = onDismiss)
        return
    }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Color(0xFF1A1A1A)) {
        Column(Modifier.navigationBarsPadding()) {
            Row(Modifier.padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The cover is cropped to fill the 48dp square. Unlike the mini player, this image
                // sets only a failure placeholder and no loading one.
                GlideImage(
                    model = song.coverUri,
                    contentDescription = "",
                    modifier = Modifier.size(48.dp).clip(RoundedCornerShape(4.dp)),
                    contentScale = ContentScale.Crop,
                    failure = placeholder(R.drawable.placeholder)
                )
                Column(Modifier.padding(start = 12.dp)) {
                    Text(song.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                    Text(song.singer, color = Color.Gray, fontSize = 13.sp, maxLines = 1)
                }
            }
            HorizontalDivider(color = Color(0xFF2A2A2A))
            // The icon, label and tint all switch on the same isLiked flag. A liked song shows a
            // filled heart tinted appPalette with the unlike label, and an unliked one shows a
            // white outline with the like label.
            SongOption(
                if (isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                stringResource(if (isLiked) R.string.song_option_unlike else R.string.song_option_like),
                if (isLiked) appPalette else Color.White
            ) {
                // Both the local preference and the remote saved state are set to the opposite of
                // isLiked. For example, when isLiked is false, the id is added locally and
                // setTrackSaved receives true.
                if (isLiked) removeLikedSongId(context, song.id.toString()) else addLikedSongId(context, song.id.toString())
                SpotifySync.setTrackSaved(context, song.spotifyTrackId, !isLiked)
                onDismiss()
            }
            SongOption(Icons.AutoMirrored.Filled.PlaylistPlay, stringResource(R.string.song_option_play_next)) {
                // playNext takes the single song, while the queue action below wraps it in a
                // one-element list for addAllToQueue.
                playerViewModel.playNext(song)
                Toast.makeText(context, playNextText, Toast.LENGTH_SHORT).show()
                onDismiss()
            }
            SongOption(Icons.AutoMirrored.Filled.QueueMusic, stringResource(R.string.song_option_add_to_queue)) {
                playerViewModel.addAllToQueue(listOf(song))
                Toast.makeText(context, addedToQueueText, Toast.LENGTH_SHORT).show()
                onDismiss()
            }
            SongOption(Icons.AutoMirrored.Filled.PlaylistAdd, stringResource(R.string.song_option_add_to_playlist)) {
                // This is the only row that does not call onDismiss. Setting the flag recomposes
                // this function into the early return above.
                showSavedIn = true
            }
            SongOption(Icons.Filled.Person, stringResource(R.string.song_option_go_to_artist)) {
                // For the navigation rows, onDismiss runs before navigate, whereas the other
                // actions dismiss after their work and toast.
                onDismiss()
                navController.navigate(artistRoute(song.singer, ""))
            }
            SongOption(Icons.Filled.Album, stringResource(R.string.song_option_go_to_album)) {
                onDismiss()
                // The album route is built from the song's album name together with its singer.
                navController.navigate(albumRoute(song.album, song.singer))
            }
            // This spacer adds padding below the last option, on top of the navigation-bar inset.
            Spacer(Modifier.padding(8.dp))
        }
    }
}

/**
 * Draws one full-width option row. clickable comes before padding, so the whole row, padding
 * included, is the touch target. The tint colours only the icon, and the label text is always
 * white.
 */
@Composable
private fun SongOption(icon: ImageVector, text: String, tint: Color = Color.White, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(18.dp))
        Text(text, color = Color.White, fontSize = 15.sp)
    }
}
