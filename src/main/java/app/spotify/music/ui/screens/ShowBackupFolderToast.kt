package app.spotify.music.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.spotify.music.util.BackupHelper

/**
 * Runs an automatic backup and shows which folder was set, using the template
 * that matches whether the backup succeeded.
 */
internal suspend fun showBackupFolderToast(
    context: Context,
    backupFolderSetAutoTemplate: String,
    backupFolderSetTemplate: String,
    folderName: MutableState<String>,
) {
    val backedUp = BackupHelper.performAutoBackup(context)
    // Both templates take the folder name as their only format argument. The auto template is used
    // only when performAutoBackup returns true.
    val toastMsg = if (backedUp) {
        String.format(backupFolderSetAutoTemplate, folderName.value)
    } else {
        String.format(backupFolderSetTemplate, folderName.value)
    }
    Toast.makeText(
        context,
        toastMsg,
        Toast.LENGTH_SHORT
    ).show()
}
