/*
 * Shows an indeterminate circular progress indicator, tinted with the app palette colour and
 * centred in whatever space the parent gives.
 */
package app.spotify.music.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.spotify.music.ui.theme.appPalette

/** A spinner centred in the available space. */
@Composable
fun Loader() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // No progress value is passed, so the indicator keeps spinning until the caller removes
        // it.
        CircularProgressIndicator(color = appPalette)
    }
}
