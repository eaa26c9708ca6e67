package app.spotify.music.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Detaches the lifecycle observer when the library screen leaves composition.
internal class LibraryScreenOnDispose(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver) : DisposableEffectResult {

    override fun dispose() {
        // Without this removal, the lifecycle keeps calling the observer after the screen has left
        // composition.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
