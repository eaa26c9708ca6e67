/*
 * Checks the downloads, local files and history screens on the shared harness. Each screen lists
 * songs backed by stored prefs or the media store, and a tap plays one through PlayerViewModel
 * into the harness's song state. Songs a and b are built once per instance, and their url fields
 * are what state.songUrl must equal when they play. Local files come from FakeMediaStore,
 * registered under the media store authority with the audio read permission granted.
 */
package app.spotify.music.ui

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.addPlayedSong
import app.spotify.music.data.preferences.markDownloaded
import app.spotify.music.ui.screens.DownloadsScreen
import app.spotify.music.ui.screens.HistoryScreen
import app.spotify.music.ui.screens.LocalFilesScreen
import app.spotify.music.ui.viewmodel.PlayerViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1500dp")
class LibrarySongListsTest {
    private val h = LibraryHarness()

    @get:Rule
    val rules = h.rules

    /**
     * The url joins title and artist with a dash. Tests compare state.songUrl against it.
     */
    private val a = SongsModel(1, "First Light", "Nova Lights", url = "First Light - Nova Lights")
    private val b = SongsModel(2, "Second Wind", "Mika Sol", url = "Second Wind - Mika Sol")

    /** The media store's audio table: two music rows (the query asks for music only). */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        // Ignores the uri, selection, arguments and sort and returns the same two rows for any
        // query. Values fill the requested projection in order, so addRow throws unless the screen
        // asks for exactly four columns, and the id must come first.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply {
                addRow(arrayOf<Any>(7L, "Brook", "Field Rec", "Walks"))
                addRow(arrayOf<Any>(9L, "Rain Loop", "Field Rec", "Walks"))
            }
        override fun getType(uri: Uri): String? = null
        // Writes are not supported: insert returns null, and delete and update report zero rows.
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun downloadsListsOnlyDownloadedSongsAndPlaysOneWithoutSession() = with(h) {
        // Only a is downloaded. b appears only in the play history and must not be listed.
        markDownloaded(context, a, "file:///offline/1")
        addPlayedSong(context, b)
        put(PlayerViewModel(state))
        show { DownloadsScreen(it) }
        compose.onNodeWithText("First Light").performClick()
        assertTrue(compose.onAllNodesWithText("Second Wind").fetchSemanticsNodes().isEmpty())
        // The queue holds only the downloaded songs, here just a.
        assertEquals(listOf(a), state.queue.value)
        // The state keeps a.url, not the download's file URI.
        assertEquals(a.url, state.songUrl)
        assertEquals("First Light", state.currentSongTitle.value)
    }

    @Test
    fun localFilesListsAudioRowsOfTheMediaStoreAndPlaysOne() = with(h) {
        // Registers the provider under the media store authority, so resolver queries on media
        // URIs reach it.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        // Grants the audio read permission on the application before the screen is shown.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        put(PlayerViewModel(state))
        show { LocalFilesScreen(it) }
        compose.waitForText("Rain Loop")
        compose.onNodeWithText("Brook").performClick()
        // The played URI is the external audio content URI with the row id appended: id 7 for
        // Brook.
        assertEquals("content://media/external/audio/media/7", state.songUrl)
        assertEquals(listOf("Brook", "Rain Loop"), state.queue.value.map { it.title })
    }

    @Test
    fun historyListsSongsAfterTheyWerePlayedNewestFirst() = with(h) {
        // What SongPlayer records once a song starts playing.
        addPlayedSong(context, b)
        // a is recorded last, so it is the newest and must be listed above b.
        addPlayedSong(context, a)
        put(PlayerViewModel(state))
        show { HistoryScreen(it) }
        compose.waitForText("Recently played")
        // Compares the top edges of the two rows in root coordinates. A smaller top is higher on
        // screen.
        val top = listOf("First Light", "Second Wind").map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top[0] < top[1])
        compose.onNodeWithText("Second Wind").performClick()
        assertEquals(b.url, state.songUrl)
    }
}
