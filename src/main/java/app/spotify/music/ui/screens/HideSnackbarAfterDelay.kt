/*
 * Clears a visible snackbar flag after suspending 1.5 seconds; does nothing if already hidden.
 */
package app.spotify.music.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideSnackbarAfterDelay(snackbarVisible: MutableState<Boolean>) {
    if (snackbarVisible.value) {
        delay(1500L)
        snackbarVisible.value = false
    }
}
