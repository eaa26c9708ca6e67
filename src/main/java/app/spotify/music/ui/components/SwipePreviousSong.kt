/*
 * Animates the shared horizontal offset to +300 over 150 ms, then calls playPreviousSong with the
 * queue and context, and only after that recenters the offset.
 */
package app.spotify.music.ui.components

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.ui.viewmodel.PlayerViewModel

// Runs a short animation, then plays the previous song and resets the horizontal offset
internal suspend fun swipePreviousSong(miniPlayerViewModel: PlayerViewModel, queue: List<SongsModel>, context: Context, swipeOffsetX: MutableFloatState) {
    Animatable(swipeOffsetX.floatValue).animateTo(
        targetValue = 300f,
        animationSpec = tween(150)
    ) { swipeOffsetX.floatValue = value }
    // Reached only if the slide completes, so cancellation skips both the song change and the
    // reset.
    miniPlayerViewModel.playPreviousSong(queue, context)
    swipeOffsetX.floatValue = 0f
}
