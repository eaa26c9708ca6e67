/*
 * Wraps a row so it can be dragged left, at most twice the 80dp threshold, with an accent backdrop
 * drawn behind it whenever it sits off zero. Each drag delta snaps the offset within that clamp.
 * On release the offset decides whether onPlayNext fires, then it animates back to zero. Example:
 * at density 2 the threshold is 160px and the row stops at -320px; letting go at -160px or beyond
 * runs the callback.
 */
package app.spotify.music.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.spotify.music.ui.theme.appPalette
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Lets the row be dragged to the left; let go past 80dp and onPlayNext runs. The row always
 * springs back.
 */
@Composable
fun SwipeToPlayNextWrapper(onPlayNext: () -> Unit, content: @Composable () -> Unit) {
    val offsetX = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    val threshold = with(LocalDensity.current) { 80.dp.toPx() }
    // Read through updated state so a drag that began before a recomposition still calls the
    // newest callback.
    val currentOnPlayNext by rememberUpdatedState(onPlayNext)
    Box(Modifier.fillMaxWidth()) {
        // Shown while the row is dragged or springing back.
        if (offsetX.value != 0f) {
            Box(Modifier.matchParentSize().background(appPalette))
        }
        Box(
            Modifier
                .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                .draggable(
                    orientation = Orientation.Horizontal,
                    state = rememberDraggableState { delta ->
                        scope.launch { offsetX.snapTo((offsetX.value + delta).coerceIn(-2 * threshold, 0f)) }
                    },
                    onDragStopped = {
                        if (offsetX.value <= -threshold) currentOnPlayNext()
                        offsetX.animateTo(0f)
                    }
                )
        ) {
            content()
        }
    }
}
