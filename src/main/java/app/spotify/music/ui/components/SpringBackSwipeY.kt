/*
 * Springs a shared vertical offset back to zero and suspends the caller until the spring settles.
 */
package app.spotify.music.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableFloatState

internal suspend fun springBackSwipeY(swipeOffsetY: MutableFloatState) {
    // The new Animatable starts from the current offset, so the motion continues from where the
    // drag left it, with no jump.
    Animatable(swipeOffsetY.floatValue).animateTo(
        targetValue = 0f,
        animationSpec = spring(
            dampingRatio = 0.7f,
            stiffness = Spring.StiffnessMediumLow
        )
    ) { swipeOffsetY.floatValue = value }
}
