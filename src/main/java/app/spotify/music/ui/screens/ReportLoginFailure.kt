package app.spotify.music.ui.screens

import kotlin.jvm.internal.Ref

internal suspend fun reportLoginFailure(
    setError: (Boolean) -> Unit,
    loginFailedTemplate: String,
    lastError: Ref.ObjectRef<Throwable?>,
    setStatus: (String) -> Unit
) {
    setError(true)
    val msg = lastError.element?.message ?: "unknown error"
    // Every "%s" gets the message, and a null message becomes "unknown error".
    setStatus(loginFailedTemplate.replace("%s", msg))
}
