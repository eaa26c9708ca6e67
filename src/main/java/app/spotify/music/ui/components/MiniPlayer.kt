/*
 * Renders a compact bar for the current song from PlayerViewModel state and turns gestures on it
 * into player actions. Horizontal drags move the bar sideways. When a drag is released past
 * SWIPE_THRESHOLD, it hands off to swipeNextSong or swipePreviousSong, and otherwise the bar
 * springs back. An upward drag past the threshold, or a tap, navigates to the player route. Each
 * drag axis writes to its own remembered offset state, which the offset modifier reads at layout
 * so the bar follows the finger. The play button toggles playback, and its icon follows
 * isSongPlaying.
 */
package app.spotify.music.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import app.spotify.music.R
import app.spotify.music.ui.navigation.Routes
import app.spotify.music.ui.viewmodel.PlayerViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

// Drag distance (px) past which a swipe skips the song or opens the player; shorter ones spring back.
private const val SWIPE_THRESHOLD = 100f

/**
 * The view model is obtained inside through hiltViewModel, so callers pass only the nav
 * controller.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun MiniPlayer(navController: NavHostController) {
    val miniPlayerViewModel: PlayerViewModel = hiltViewModel()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keeping the offsets in remembered float states lets the gesture lambdas, the launched
    // coroutines and the offset modifier read and write the same values across recompositions.
    val swipeOffsetX = remember { mutableFloatStateOf(0f) }
    val swipeOffsetY = remember { mutableFloatStateOf(0f) }
    // The upward swipe and the tap share this lambda, so both open the same player screen.
    val openPlayer = { navController.navigate(Routes.Player.route) }

    // Offset is first in the chain so the whole clipped, padded bar moves with the drag. Both
    // pointerInput blocks are keyed on Unit, so their handlers are installed once and reach
    // current values through the captured state objects.
    Row(
        modifier = Modifier
            .offset { IntOffset(swipeOffsetX.floatValue.roundToInt(), swipeOffsetY.floatValue.roundToInt()) }
            .testTag("miniPlayer")
            .padding(horizontal = 8.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF2A2A2A))
            .pointerInput(Unit) {
                // Each drag event adds its dragAmount to the X offset. For example, a 120px
                // leftward drag leaves the offset at -120, which is below -100, so release takes
                // the next-song branch.
                detectHorizontalDragGestures(
                    onDragEnd = {
                        scope.launch {
                            // The queue is read when the drag ends rather than when it began, so
                            // the skip uses the queue as it is at release.
                            val queue = miniPlayerViewModel.queue.value
                            when {
                                // A negative offset means the bar was dragged left, which leads to
                                // the next song. A positive offset past the threshold leads to the
                                // previous one.
                                swipeOffsetX.floatValue < -SWIPE_THRESHOLD -> swipeNextSong(miniPlayerViewModel, queue, context, swipeOffsetX)
                                swipeOffsetX.floatValue > SWIPE_THRESHOLD -> swipePreviousSong(miniPlayerViewModel, queue, context, swipeOffsetX)
                                else -> springBackSwipeX(swipeOffsetX)
                            }
                        }
                    },
                    onDragCancel = { scope.launch { springBackSwipeX(swipeOffsetX) } }
                ) { _, dragAmount -> swipeOffsetX.floatValue += dragAmount }
            }
            .pointerInput(Unit) {
                // Vertical movement accumulates separately from horizontal. Only upward (negative)
                // movement beyond the threshold opens the player, while any downward drag falls
                // into the spring-back branch.
                detectVerticalDragGestures(
                    onDragEnd = {
                        scope.launch {
                            if (swipeOffsetY.floatValue < -SWIPE_THRESHOLD) {
                                // dismissSwipeY is called before openPlayer inside the same
                                // coroutine, so navigation happens only after it returns.
                                dismissSwipeY(swipeOffsetY)
                                openPlayer()
                            } else springBackSwipeYFromDrag(swipeOffsetY)
                        }
                    },
                    onDragCancel = { scope.launch { springBackSwipeY(swipeOffsetY) } }
                ) { _, dragAmount -> swipeOffsetY.floatValue += dragAmount }
            }
            .clickable { openPlayer() }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The cover model comes from view-model state. The same placeholder drawable shows while
        // loading and on failure, and the null contentDescription leaves the image out of
        // accessibility descriptions.
        GlideImage(
            model = miniPlayerViewModel.currentSongCover.value,
            contentDescription = null,
            modifier = Modifier.size(40.dp).clip(RoundedCornerShape(4.dp)),
            failure = placeholder(R.drawable.placeholder),
            loading = placeholder(R.drawable.placeholder)
        )
        // weight(1f) gives the text column the space left between the cover and the button, so
        // long title and singer lines end in an ellipsis instead of pushing the button out.
        Column(modifier = Modifier.padding(horizontal = 10.dp).weight(1f)) {
            Text(miniPlayerViewModel.currentSongTitle.value, color = Color.White, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(miniPlayerViewModel.currentSinger.value, color = Color.Gray, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The playing flag is read once so that the icon and its spoken description come from the
        // same value.
        val playing = miniPlayerViewModel.isSongPlaying.value
        // The context is passed through to togglePlay on each click.
        IconButton(onClick = { miniPlayerViewModel.togglePlay(context) }) {
            Icon(
                if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = stringResource(if (playing) R.string.playerui_pause else R.string.playerui_play),
                tint = Color.White
            )
        }
    }
}
