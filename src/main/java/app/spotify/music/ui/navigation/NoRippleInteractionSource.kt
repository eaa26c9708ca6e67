/*
 * Supplies an interaction source that discards every interaction, so indications observing it
 * never see a press.
 */
package app.spotify.music.ui.navigation

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

class NoRippleInteractionSource : MutableInteractionSource {
    override val interactions: Flow<Interaction> = emptyFlow()
    override suspend fun emit(interaction: Interaction) = Unit
    /**
     * Reports success although the interaction is dropped.
     */
    override fun tryEmit(interaction: Interaction) = true
}
