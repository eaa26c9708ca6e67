/*
 * Restores settings from a chosen backup file, then clears the restoring flag and shows the
 * helper's message as a toast whatever the outcome. Only after a successful restore does it read
 * each preference again into the screen's state holders, so the UI shows the restored values
 * instead of those loaded earlier.
 */
package app.spotify.music.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.spotify.music.data.preferences.BackupPref
import app.spotify.music.data.preferences.StreamQuality
import app.spotify.music.data.preferences.getCellularQuality
import app.spotify.music.data.preferences.getCrossfadeMs
import app.spotify.music.data.preferences.getDownloadQuality
import app.spotify.music.data.preferences.getUpdateRepoUrl
import app.spotify.music.data.preferences.getWifiQuality
import app.spotify.music.data.preferences.isAutoPlayEnabled
import app.spotify.music.data.preferences.isVideoFallbackEnabled
import app.spotify.music.util.BackupHelper

internal suspend fun restoreBackupFromFile(
    context: Context,
    uri: Uri,
    isRestoring: MutableState<Boolean>,
    wifiQ: MutableState<StreamQuality>,
    cellQ: MutableState<StreamQuality>,
    dlQ: MutableState<StreamQuality>,
    crossfadeMs: MutableState<Float>,
    videoFallback: MutableState<Boolean>,
    autoPlay: MutableState<Boolean>,
    updateRepoUrl: MutableState<String>,
    backupDirUri: MutableState<String?>,
    isAutoBackup: MutableState<Boolean>,
) {
    // The helper returns a pair: whether the restore worked and a message for the user.
    val (success, message) = BackupHelper.restoreFromFileUri(context, uri)
    // Cleared before the toast and refresh so the busy indicator ends even when the restore fails.
    isRestoring.value = false
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    // On failure the state holders keep their current values and nothing is read again.
    if (success) {
        wifiQ.value = getWifiQuality(context)
        cellQ.value = getCellularQuality(context)
        dlQ.value = getDownloadQuality(context)
        crossfadeMs.value = getCrossfadeMs(context)
        videoFallback.value = isVideoFallbackEnabled(context)
        autoPlay.value = isAutoPlayEnabled(context)
        updateRepoUrl.value = getUpdateRepoUrl(context)
        backupDirUri.value = BackupPref.getDirectoryUri(context)
        isAutoBackup.value = BackupPref.isAutoBackupEnabled(context)
    }
}
