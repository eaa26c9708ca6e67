/*
 * Animates a shared vertical offset to -300 over 280 ms, writing each frame into the state.
 */
package app.spotify.music.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState

// Swipe-to-dismiss animation; the vertical offset is reset once it ends
internal suspend fun dismissSwipeY(swipeOffsetY: MutableFloatState) {
    Animatable(swipeOffsetY.floatValue).animateTo(
        targetValue = -300f,
        animationSpec = tween(
            durationMillis = 280
        )
    ) { swipeOffsetY.floatValue = value }
    // Reached only after the animation finishes, so cancelling the coroutine leaves the offset
    // where it stopped.
    swipeOffsetY.floatValue = 0f
}
