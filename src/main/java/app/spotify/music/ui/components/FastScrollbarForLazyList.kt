/*
 * Draws a scroll indicator for a LazyList and lets the user drag along it to jump to an item. On
 * each recomposition it reads the total and visible item counts from the list state. It then
 * places a 48dp thumb at a height proportional to the first visible index. The track height is
 * measured by onSizeChanged into local state, which both the thumb offset and the drag handler
 * read. A drag maps its y position over that height to an item index, and scrollToItem runs in a
 * remembered coroutine scope.
 */
package app.spotify.music.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * A thumb along the list's right edge showing the scroll position; dragging it jumps through the
 * list. Nothing is drawn while every item fits on screen.
 */
@Composable
fun FastScrollbarForLazyList(listState: LazyListState, modifier: Modifier = Modifier) {
    val total = listState.layoutInfo.totalItemsCount
    val visible = listState.layoutInfo.visibleItemsInfo.size
    // After this guard, total - visible is at least 1, so the division on the fraction line cannot
    // divide by zero.
    if (total == 0 || visible >= total) return
    val scope = rememberCoroutineScope()
    // The height is 0 until the first layout reports a size, which is why the drag handler clamps
    // it to at least 1 before dividing.
    var height by remember { mutableIntStateOf(0) }
    // The thumb height is converted to pixels so that it uses the same unit as the measured height
    // when computing the free travel distance.
    val thumbPx = with(LocalDensity.current) { 48.dp.roundToPx() }
    // For example, with 100 items, 10 visible and first index 45, the fraction is 45 / 90 = 0.5,
    // so the thumb sits halfway along its travel.
    val fraction = (listState.firstVisibleItemIndex.toFloat() / (total - visible)).coerceIn(0f, 1f)
    Box(
        modifier
            .fillMaxHeight()
            .width(20.dp)
            .onSizeChanged { height = it.height }
            .pointerInput(total) {
                // The pointerInput is keyed on total, so this handler restarts when the item count
                // changes, because it captures total. The height is read through its state object,
                // so it stays current without a restart.
                detectVerticalDragGestures { change, _ ->
                    val f = (change.position.y / height.coerceAtLeast(1)).coerceIn(0f, 1f)
                    // For example, with a 1000px track, a drag at y = 250 gives f = 0.25. With 100
                    // items this scrolls to index (0.25 * 99).toInt() = 24. Touches above or below
                    // the track clamp to the first or last item.
                    scope.launch { listState.scrollToItem((f * (total - 1)).toInt()) }
                }
            }
    ) {
        // The lambda offset reads height and fraction at layout time. The free space height -
        // thumbPx is clamped at 0, so a track shorter than the thumb leaves it pinned at the top.
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .offset { IntOffset(0, ((height - thumbPx).coerceAtLeast(0) * fraction).toInt()) }
                .padding(end = 4.dp)
                .size(4.dp, 48.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Color.Gray)
        )
    }
}
