/*
 * Shows the full-screen player for the song that PlayerViewModel holds: the cover, title and
 * singer, a like toggle, a seek bar with elapsed and total time, and previous, play/pause and next
 * controls. Position and duration are not pushed to the screen. A loop that lives as long as the
 * screen reads them from the view model every half second. While the thumb is dragged, the slider
 * shows the local seekTo value instead. The liked flag is read from preferences once per song id,
 * then flipped locally each time the preference is written. Back and the down arrow both pop the
 * back stack, and the queue button navigates to the queue route.
 */
package app.spotify.music.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import app.spotify.music.R
import app.spotify.music.data.preferences.addLikedSongId
import app.spotify.music.data.preferences.isSongLiked
import app.spotify.music.data.preferences.removeLikedSongId
import app.spotify.music.ui.navigation.Routes
import app.spotify.music.ui.theme.appBackground
import app.spotify.music.ui.theme.appPalette
import app.spotify.music.ui.viewmodel.PlayerViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import kotlinx.coroutines.delay

/**
 * Minutes, then seconds padded to two digits; minutes are not wrapped at 60. For example, 125000
 * ms gives 125000 / 60000 = 2 and 125000 / 1000 % 60 = 125 % 60 = 5, which prints "2:05"; one hour
 * prints "60:00".
 */
private fun formatTime(ms: Long) = "%d:%02d".format(ms / 60000, ms / 1000 % 60)

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun PlayerScreen(navController: NavHostController) {
    // songId and playing are read with .value during composition, so these locals hold the values
    // of the current pass.
    val playerViewModel: PlayerViewModel = hiltViewModel()
    val context = LocalContext.current
    val songId = playerViewModel.currentSongId.value
    val playing = playerViewModel.isSongPlaying.value
    // Keyed on songId, so skipping to another song rereads its liked flag from preferences. The id
    // is turned into a string here and in the add and remove calls below, so all three use the
    // same key form.
    var isLiked by remember(songId) { mutableStateOf(isSongLiked(context, songId.toString())) }
    // Both start at 0 until the first poll. A zero duration is handled by the slider's
    // coerceAtLeast below.
    var position by remember { mutableLongStateOf(0L) }
    var duration by remember { mutableLongStateOf(0L) }
    // While the thumb is dragged this holds its place; the seek happens when it is let go.
    var seekTo by remember { mutableStateOf<Float?>(null) }

    // The dialog ignores Back, so Back closes it here.
    BackHandler { navController.popBackStack() }
    // Keyed on Unit, so it starts once when the screen enters composition and is cancelled when it
    // leaves. Cancellation takes effect at delay, which ends the otherwise endless loop.
    LaunchedEffect(Unit) {
        while (true) {
            // The position keeps updating during a drag; the slider ignores it then because seekTo
            // is not null.
            position = playerViewModel.currentPositionMs()
            duration = playerViewModel.durationMs()
            delay(500)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(appBackground).systemBarsPadding().padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Closes the player the same way as the BackHandler above.
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.Filled.KeyboardArrowDown, stringResource(R.string.playerui_close), tint = Color.White)
            }
            IconButton(onClick = { navController.navigate(Routes.Queue.route) }) {
                Icon(Icons.AutoMirrored.Filled.QueueMusic, stringResource(R.string.playerui_queue), tint = Color.White)
            }
        }
        // Falls back to the placeholder drawable both while loading and when the load fails.
        GlideImage(
            model = playerViewModel.currentSongCover.value,
            contentDescription = null,
            // The cover shrinks on short screens so the controls below stay visible.
            modifier = Modifier.padding(vertical = 24.dp).weight(1f, fill = false).aspectRatio(1f).clip(RoundedCornerShape(8.dp)),
            failure = placeholder(R.drawable.placeholder),
            loading = placeholder(R.drawable.placeholder)
        )
        // The text column takes all width not used by the like button, so long titles ellipsize
        // rather than push the button off screen.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(playerViewModel.currentSongTitle.value, color = Color.White, fontSize = 22.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(playerViewModel.currentSinger.value, color = Color.Gray, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The preference is written first, then the local flag is flipped. This lets the icon
            // change without rereading preferences, which happens only when songId changes.
            IconButton(onClick = {
                if (isLiked) removeLikedSongId(context, songId.toString()) else addLikedSongId(context, songId.toString())
                isLiked = !isLiked
            }) {
                Icon(
                    if (isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    stringResource(if (isLiked) R.string.playerui_unlike else R.string.playerui_like),
                    tint = if (isLiked) appPalette else Color.White
                )
            }
        }
        // Values are milliseconds as Float. The range is at least 0..1, so a duration of 0 before
        // the player reports one still gives a valid range; with duration 0 and position 0 the
        // thumb sits at the start. On release the polled position is also set to the chosen value,
        // so the thumb does not jump back to the old position until the next poll.
        Slider(
            value = seekTo ?: position.toFloat(),
            onValueChange = { seekTo = it },
            onValueChangeFinished = {
                seekTo?.let { playerViewModel.seekTo(it.toLong()); position = it.toLong() }
                seekTo = null
            },
            valueRange = 0f..duration.coerceAtLeast(1L).toFloat(),
            colors = SliderDefaults.colors(thumbColor = Color.White, activeTrackColor = Color.White)
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Shows the polled position, not the drag value, so this label does not follow the
            // thumb until the seek is released and polled.
            Text(formatTime(position), color = Color.Gray, fontSize = 12.sp)
            Text(formatTime(duration), color = Color.Gray, fontSize = 12.sp)
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Previous and next both hand the view model its own current queue along with the
            // context.
            IconButton(onClick = { playerViewModel.playPreviousSong(playerViewModel.queue.value, context) }) {
                Icon(Icons.Filled.SkipPrevious, stringResource(R.string.playerui_previous), tint = Color.White, modifier = Modifier.size(36.dp))
            }
            // The icon follows playing, which is read from the view model at the top of this
            // composition.
            IconButton(onClick = { playerViewModel.togglePlay(context) }, modifier = Modifier.size(64.dp).clip(RoundedCornerShape(100.dp)).background(Color.White)) {
                Icon(
                    if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    stringResource(if (playing) R.string.playerui_pause else R.string.playerui_play),
                    tint = Color.Black,
                    modifier = Modifier.size(36.dp)
                )
            }
            IconButton(onClick = { playerViewModel.playNextSong(playerViewModel.queue.value, context) }) {
                Icon(Icons.Filled.SkipNext, stringResource(R.string.playerui_next), tint = Color.White, modifier = Modifier.size(36.dp))
            }
        }
    }
}
