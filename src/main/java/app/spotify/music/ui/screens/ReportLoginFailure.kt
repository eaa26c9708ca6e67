/*
 * Flags an error and fills the template's %s with the throwable's message, or "unknown error" when
 * there is none.
 */
package app.spotify.music.ui.screens

internal suspend fun reportLoginFailure(
    setError: (Boolean) -> Unit,
    loginFailedTemplate: String,
    lastError: Throwable?,
    setStatus: (String) -> Unit
) {
    setError(true)
    val msg = lastError?.message ?: "unknown error"
    setStatus(loginFailedTemplate.replace("%s", msg))
}
