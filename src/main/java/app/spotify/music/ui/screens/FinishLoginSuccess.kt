/*
 * Shows the success status, waits 500 ms so it stays visible, then calls onSuccess.
 */
package app.spotify.music.ui.screens

import kotlinx.coroutines.delay

internal suspend fun finishLoginSuccess(
    setStatus: (String) -> Unit,
    successStatus: String,
    onSuccess: () -> Unit
) {
    setStatus(successStatus)
    delay(500)
    onSuccess()
}
