/*
 * Builds a callback that writes each color it receives into the given Compose state.
 */
package app.spotify.music.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal fun dominantColorUpdater(dominantColor: MutableState<Color>): (Color) -> Unit {
    return { color -> dominantColor.value = color }
}
