/*
 * Saves and restores the app's settings as one JSON object. toJson reads each setting through the
 * preference helpers into a named key; performAutoBackup writes that text into the folder stored
 * in BackupPref, either as a plain file or as a document created through DocumentsContract;
 * restoreFromFileUri parses a file, checks its format marker and converts every value before it
 * calls any setter. Both public methods catch every exception and report failure instead of
 * throwing.
 */
package app.spotify.music.util

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import app.spotify.music.R
import app.spotify.music.data.preferences.AudioProviderOrderItem
import app.spotify.music.data.preferences.BackupPref
import app.spotify.music.data.preferences.StreamQuality
import app.spotify.music.data.preferences.getAudioProviderOrder
import app.spotify.music.data.preferences.getCellularQuality
import app.spotify.music.data.preferences.getCrossfadeMs
import app.spotify.music.data.preferences.getDownloadQuality
import app.spotify.music.data.preferences.getUpdateRepoUrl
import app.spotify.music.data.preferences.getWifiQuality
import app.spotify.music.data.preferences.isAudioProviderEnabled
import app.spotify.music.data.preferences.isAutoPlayEnabled
import app.spotify.music.data.preferences.isDeezerEnabled
import app.spotify.music.data.preferences.isVideoFallbackEnabled
import app.spotify.music.data.preferences.setAudioProviderEnabled
import app.spotify.music.data.preferences.setAudioProviderOrder
import app.spotify.music.data.preferences.setAutoPlayEnabled
import app.spotify.music.data.preferences.setCellularQuality
import app.spotify.music.data.preferences.setCrossfadeMs
import app.spotify.music.data.preferences.setDeezerEnabled
import app.spotify.music.data.preferences.setDownloadQuality
import app.spotify.music.data.preferences.setUpdateRepoUrl
import app.spotify.music.data.preferences.setVideoFallbackEnabled
import app.spotify.music.data.preferences.setWifiQuality
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** Settings backups: one JSON file holding every setting, in the folder chosen in Settings. */
object BackupHelper {
    /**
     * Written under the format key and required on restore; JSON without exactly this value is
     * rejected.
     */
    private const val FORMAT = "music-settings-backup"
    /**
     * The name given to the file or document created on each backup.
     */
    private const val FILE_NAME = "music_settings_backup.json"

    /**
     * Enums are stored by name for valueOf on restore; crossfade is stored as a double and read
     * back as a float; providerOrder holds the full order and providersOff only the disabled
     * providers; a missing folder is stored as an empty string. toString(2) indents the text by
     * two spaces.
     */
    private fun toJson(context: Context): String = JSONObject()
        .put("format", FORMAT)
        .put("wifiQuality", getWifiQuality(context).name)
        .put("cellularQuality", getCellularQuality(context).name)
        .put("downloadQuality", getDownloadQuality(context).name)
        .put("crossfadeMs", getCrossfadeMs(context).toDouble())
        .put("videoFallback", isVideoFallbackEnabled(context))
        .put("autoPlay", isAutoPlayEnabled(context))
        .put("updateRepoUrl", getUpdateRepoUrl(context))
        .put("deezerEnabled", isDeezerEnabled(context))
        .put("providerOrder", JSONArray(getAudioProviderOrder(context).map { it.name }))
        .put("providersOff", JSONArray(AudioProviderOrderItem.entries.filterNot { isAudioProviderEnabled(context, it) }.map { it.name }))
        .put("backupDirUri", BackupPref.getDirectoryUri(context) ?: "")
        .put("autoBackup", BackupPref.isAutoBackupEnabled(context))
        .toString(2)

    /**
     * Writes the backup into the chosen folder (a document tree or a file: folder) when auto backup is
     * on and a folder is set; true when it was written.
     */
    fun performAutoBackup(context: Context): Boolean {
        // Nothing is written while auto backup is off.
        if (!BackupPref.isAutoBackupEnabled(context)) return false
        // With no folder stored, this returns false before any file is touched.
        val dir = Uri.parse(BackupPref.getDirectoryUri(context) ?: return false)
        return try {
            val json = toJson(context)
            // A file: folder is written directly, replacing any earlier backup file of the same
            // name.
            if (dir.scheme == "file") File(dir.path!!, FILE_NAME).writeText(json)
            else {
                // For a document tree, the tree's root document becomes the parent of the new
                // file.
                val parent = DocumentsContract.buildDocumentUriUsingTree(dir, DocumentsContract.getTreeDocumentId(dir))
                // A new document is created on each run; a null result throws here and the method
                // returns false.
                val doc = DocumentsContract.createDocument(context.contentResolver, parent, "application/json", FILE_NAME)!!
                context.contentResolver.openOutputStream(doc)!!.use { it.write(json.toByteArray()) }
            }
            true
        } catch (e: Exception) {
            // Any failure, such as a missing permission or a null stream, gives false instead of
            // an exception.
            false
        }
    }

    /** Restores every setting from a backup file. Reads it all first, so a file that is no backup changes nothing. */
    fun restoreFromFileUri(context: Context, uri: Uri): Pair<Boolean, String> = try {
        // The whole file is read as text and parsed; a null stream or invalid JSON throws and the
        // restore reports failure.
        val json = JSONObject(context.contentResolver.openInputStream(uri)!!.use { it.reader().readText() })
        // A wrong or missing format marker throws here, before any setting changes.
        require(json.getString("format") == FORMAT)
        // An unknown provider name makes valueOf throw, which fails the whole restore.
        fun providers(key: String) = json.getJSONArray(key).let { a -> (0 until a.length()).map { AudioProviderOrderItem.valueOf(a.getString(it)) } }
        // A missing key, a wrong type or an unknown quality name throws during these reads, so
        // every value is checked before the first setter runs.
        val wifi = StreamQuality.valueOf(json.getString("wifiQuality"))
        val cell = StreamQuality.valueOf(json.getString("cellularQuality"))
        val download = StreamQuality.valueOf(json.getString("downloadQuality"))
        val crossfade = json.getDouble("crossfadeMs").toFloat()
        val videoFallback = json.getBoolean("videoFallback")
        val autoPlay = json.getBoolean("autoPlay")
        val repoUrl = json.getString("updateRepoUrl")
        val deezer = json.getBoolean("deezerEnabled")
        val order = providers("providerOrder")
        val off = providers("providersOff")
        val dir = json.getString("backupDirUri")
        val autoBackup = json.getBoolean("autoBackup")
        // Writing begins only once every value above has been read and converted.
        setWifiQuality(context, wifi)
        setCellularQuality(context, cell)
        setDownloadQuality(context, download)
        setCrossfadeMs(context, crossfade)
        setVideoFallbackEnabled(context, videoFallback)
        setAutoPlayEnabled(context, autoPlay)
        setUpdateRepoUrl(context, repoUrl)
        setDeezerEnabled(context, deezer)
        setAudioProviderOrder(context, order)
        // Each provider that is not listed as off is enabled, including one absent from both
        // lists.
        AudioProviderOrderItem.entries.forEach { setAudioProviderEnabled(context, it, it !in off) }
        // An empty string, as written for a backup without a folder, clears the stored folder.
        BackupPref.setDirectoryUri(context, dir.ifEmpty { null })
        BackupPref.setAutoBackupEnabled(context, autoBackup)
        // The Boolean tells success, and the string is the message for the user.
        true to context.getString(R.string.backup_restored)
    } catch (e: Exception) {
        false to context.getString(R.string.backup_restore_failed)
    }
}
