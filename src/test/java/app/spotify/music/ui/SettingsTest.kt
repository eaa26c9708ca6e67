/*
 * Checks the Settings screen end to end under Robolectric. Each control is changed on screen, then
 * read back through the preference getters and on a freshly started screen. Backups written into a
 * picked folder are restored after later changes, and files that are not backups leave everything
 * as it was. Before each folder or file click, a Uri is added to host.picked, and the toasts and
 * file checks that follow rely on that pick. settings() gathers every preference into one list, so
 * a whole configuration is compared with a single equality. The tall screen qualifier lets the
 * test reach controls low on the screen without scrolling.
 */
package app.spotify.music.ui

import android.content.Context
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ApplicationProvider
import app.spotify.music.data.preferences.AudioProviderOrderItem
import app.spotify.music.data.preferences.AudioProviderOrderItem.AMAZON
import app.spotify.music.data.preferences.AudioProviderOrderItem.QOBUZ
import app.spotify.music.data.preferences.AudioProviderOrderItem.TIDAL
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
import app.spotify.music.data.preferences.setCrossfadeMs
import app.spotify.music.data.preferences.setDeezerEnabled
import app.spotify.music.data.preferences.setUpdateRepoUrl
import app.spotify.music.data.preferences.setWifiQuality
import app.spotify.music.ui.navigation.Routes
import app.spotify.music.util.BackupHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The application context is the one that all the preference getters and setters here are
     * given.
     */
    private val app: Context = ApplicationProvider.getApplicationContext()
    private val host = ScreensHost(compose)

    /** Every setting as its getter reads it. */
    private fun settings() = listOf(getWifiQuality(app), getCellularQuality(app), getDownloadQuality(app), getCrossfadeMs(app),
        isVideoFallbackEnabled(app), isAutoPlayEnabled(app), getUpdateRepoUrl(app), isDeezerEnabled(app), getAudioProviderOrder(app),
        AudioProviderOrderItem.entries.map { isAudioProviderEnabled(app, it) }, BackupPref.getDirectoryUri(app), BackupPref.isAutoBackupEnabled(app))

    /**
     * Several quality rows can show the same label, so the first match is clicked. Starting from
     * three rows that all say "High", the first call changes the top row to Lossless; the next
     * first "High" is then the second row, and so on, which is why the expected values follow the
     * order wifi, cellular, download.
     */
    private fun pickQuality(current: String, choice: String) {
        compose.onAllNodesWithText(current)[0].performClick()
        compose.onNodeWithText(choice).performClick()
    }

    @Test fun eachSettingChangesAndPersists() {
        host.start(Routes.Settings.route)
        pickQuality("High", "Lossless")
        pickQuality("High", "Low")
        pickQuality("High", "Normal")
        // The crossfade slider is found by its SetProgress action and set straight to 5000, which
        // is stored as 5000f ms and shown later as "Crossfade: 5 s".
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(5000f) }
        compose.onNodeWithText("Video fallback").performClick()
        compose.onNodeWithText("Auto-play on start").performClick()
        // The repo URL field is the only node that accepts text input here, so its whole text is
        // replaced.
        compose.onNode(hasSetTextAction()).performTextReplacement("https://example.org/repo")
        // The second "Move up" button moves the second provider above the first, giving the QOBUZ,
        // AMAZON, TIDAL order checked below.
        compose.onAllNodesWithContentDescription("Move up")[1].performClick() // Qobuz above Amazon
        // Tapping a provider row toggles it, and the check below expects Tidal to be disabled.
        compose.onNodeWithText("Tidal").performClick()
        compose.onNodeWithText("Automatic backup").performClick()
        // Pending recomposition and writes are let to settle before any preference is read.
        compose.waitForIdle()
        assertEquals(listOf(StreamQuality.LOSSLESS, StreamQuality.LOW, StreamQuality.NORMAL, 5000f, true, true, "https://example.org/repo"),
            settings().take(7))
        assertEquals(listOf(QOBUZ, AMAZON, TIDAL), getAudioProviderOrder(app).take(3))
        assertFalse(isAudioProviderEnabled(app, TIDAL))
        assertTrue(BackupPref.isAutoBackupEnabled(app))
        // a new Settings screen shows what was stored
        host.start(Routes.Settings.route)
        listOf("Lossless", "Low", "Normal", "Crossfade: 5 s", "https://example.org/repo").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test fun backupInTheChosenFolderRestoredAfterChangesBringsEverySettingBack() {
        // The folder is under filesDir, so a plain file Uri can stand as the picked folder.
        val dir = File(app.filesDir, "backups").apply { mkdirs() }
        setWifiQuality(app, StreamQuality.LOSSLESS)
        setCrossfadeMs(app, 3000f)
        setUpdateRepoUrl(app, "https://example.org/mine")
        setDeezerEnabled(app, true)
        // The reversed provider order, the disabled Amazon and the other values all differ from
        // what the later changes set, so an equal snapshot after the restore can only come from
        // the backup.
        setAudioProviderOrder(app, AudioProviderOrderItem.entries.reversed())
        setAudioProviderEnabled(app, AMAZON, false)
        host.start(Routes.Settings.route)
        // without automatic backup, choosing the folder only sets it
        host.picked += Uri.fromFile(dir)
        compose.onNodeWithText("Backup folder").performClick()
        compose.waitForIdle()
        // The toast names the folder by its last path segment, "backups", and with automatic
        // backup off nothing is written into it.
        assertEquals("Backup folder set to backups", ShadowToast.getTextOfLatestToast())
        assertTrue(dir.list()!!.isEmpty())
        // Automatic backup is switched on and the same folder picked again; this time one backup
        // file is written and the toast reports it.
        compose.onNodeWithText("Automatic backup").performClick()
        host.picked += Uri.fromFile(dir)
        compose.onNodeWithText("Backup folder").performClick()
        compose.waitForIdle()
        assertEquals("Backup folder set to backups; settings backed up", ShadowToast.getTextOfLatestToast())
        // The snapshot is taken after the backup exists, so it includes the folder Uri and the
        // automatic backup flag that the backup holds.
        val saved = settings()
        // single() fails unless exactly one file was written.
        val backup = dir.listFiles()!!.single()

        // changes, on the screen and elsewhere
        pickQuality("Lossless", "Low")
        compose.onNodeWithText("Auto-play on start").performClick()
        compose.onNodeWithText("Automatic backup").performClick()
        setCrossfadeMs(app, 0f)
        setUpdateRepoUrl(app, "")
        setDeezerEnabled(app, false)
        setAudioProviderOrder(app, AudioProviderOrderItem.entries)
        setAudioProviderEnabled(app, AMAZON, true)
        // Clearing the folder Uri means the restore must also bring back the folder and not only
        // the on-screen values.
        BackupPref.setDirectoryUri(app, null)

        // The backup file itself is the pick for the restore.
        host.picked += Uri.fromFile(backup)
        compose.onNodeWithText("Restore from a backup file").performClick()
        compose.waitForIdle()
        assertEquals("Settings restored", ShadowToast.getTextOfLatestToast())
        // Every setting, including those changed outside the screen, must equal the snapshot taken
        // at backup time.
        assertEquals(saved, settings())
        listOf("Lossless", "Crossfade: 3 s", "https://example.org/mine", "backups", "On").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test fun aFileThatIsNoBackupGivesTheFailureAndChangesNothing() {
        setWifiQuality(app, StreamQuality.LOW)
        val before = settings()
        // A plain text file that the restore must reject as not being a settings backup.
        val notes = File(app.filesDir, "notes.txt").apply { writeText("shopping list") }
        host.start(Routes.Settings.route)
        host.picked += Uri.fromFile(notes)
        compose.onNodeWithText("Restore from a backup file").performClick()
        compose.waitForIdle()
        assertEquals("This file is not a settings backup", ShadowToast.getTextOfLatestToast())
        // a backup cut short after its first settings: nothing of it is applied either
        val cut = File(app.filesDir, "cut.json").apply { writeText("""{"format":"music-settings-backup","wifiQuality":"HIGH","cellularQuality":"LOW"}""") }
        // restoreFromFileUri returns a pair whose first value is the success flag; it is false for
        // both the cut file and a missing file, and the test fails if either call throws.
        assertEquals(false, BackupHelper.restoreFromFileUri(app, Uri.fromFile(cut)).first)
        assertFalse(BackupHelper.restoreFromFileUri(app, Uri.fromFile(File(app.filesDir, "missing.json"))).first)
        assertEquals(before, settings())
        // The open screen still shows the unchanged Low quality.
        compose.onNodeWithText("Low").assertExists()
    }
}
