/*
 * Checks how Api turns each request into a flow of Response values. The all helper collects the
 * whole flow, requires Loading first and drops it, so data gives each Success payload in order and
 * error expects exactly one Error after Loading. Each test runs its signed-out cases before signIn
 * stores a session cookie, so one test covers the local and offline fallbacks and then the
 * signed-in paging. Paged calls emit the growing list once per page, so the asserts compare page
 * sizes.
 */
package app.spotify.music.data.api

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.spotify.music.R
import app.spotify.music.data.entity.LibraryKind
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.LocalPlaylistPref
import app.spotify.music.data.preferences.OfflineCollection
import app.spotify.music.data.preferences.OfflineCollectionsPref
import app.spotify.music.data.preferences.markDownloaded
import com.google.gson.Gson
import com.metrolist.spotify.models.SpotifyPlaylist
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val api = Api(context)
    private val song = SongsModel(7, "Song", "Singer", "Album", "", "Song - Singer", "tr_x")

    private fun signIn() = SpotifySession.setSpDc(context, "cookie")
    /**
     * runBlocking collects until the flow completes, so a flow that never completes hangs the
     * test; the Loading assert runs before drop(1) discards that first item.
     */
    private fun <T> Flow<Response<T>>.all() = runBlocking { toList() }.also { assertTrue(it.first() is Response.Loading) }.drop(1)
    private fun <T> Flow<Response<T>>.data() = all().map { (it as Response.Success).data }
    /**
     * single() fails if anything besides one Error follows Loading, such as a Success emitted
     * before the failure.
     */
    private fun <T> Flow<Response<T>>.error() = (all().single() as Response.Error).message

    @Test
    fun playlistSongs_pagesLocalOfflineAndSignedOut() {
        // Signed out: a stored local playlist still loads; an offline collection gives only downloaded songs.
        val local = LocalPlaylistPref.createPlaylist(context, "Mine", song)
        // A local playlist loads with no session and arrives as one emission holding its one song.
        assertEquals(listOf(listOf(song)), api.getPlaylistSongs(local.id).data())
        val other = song.copy(id = 8)
        OfflineCollectionsPref.saveCollection(context, OfflineCollection("pl_chill", "Chill", "", "", listOf(song, other)))
        markDownloaded(context, other, "file:///x.mp3")
        // The collection holds song and other, but only other was marked downloaded, so only other
        // comes back.
        assertEquals(listOf(listOf(other)), api.getPlaylistSongs("pl_chill").data())
        assertEquals(context.getString(R.string.error_spotify_not_authenticated), api.getPlaylistSongs("pl_drive").error())
        // A blank id is not an error: it yields one empty list.
        assertEquals(listOf(emptyList<SongsModel>()), api.getPlaylistSongs(" ").data())

        signIn()
        val pages = api.getPlaylistSongs("pl_long").data()
        // Each emission is the whole list so far: 100, then 200, then 250 after a partial last
        // page.
        assertEquals(listOf(100, 200, 250), pages.map { it.size })
        // All 250 ids are distinct, so no page was fetched or appended twice.
        assertEquals(250, pages.last().map { it.id }.toSet().size)
        assertTrue(api.getPlaylistSongs("nope").error().isNotBlank())
    }

    @Test
    fun playlistHeader() {
        val local = LocalPlaylistPref.createPlaylist(context, "Mine", song)
        // single() also checks that the header is emitted once.
        val header = api.getPlaylist(local.id).data().single()
        // The count appears once: "<n> " + library_songs.
        assertEquals(listOf("1"), Regex("\\d+").findAll(header.description).map { it.value }.toList())
        // The missing-id error comes before any session check, since no session exists yet here.
        assertEquals(context.getString(R.string.error_missing_playlist_id), api.getPlaylist("").error())
        assertEquals(context.getString(R.string.error_spotify_not_authenticated), api.getPlaylist("pl_chill").error())
        signIn()
        val p = api.getPlaylist("pl_chill").data().single()
        assertEquals("Chill Evening" to "Slow songs for quiet evenings & rainy days", p.name to p.description)
    }

    @Test
    fun searchEverythingAndTracks() {
        assertEquals(context.getString(R.string.error_spotify_not_authenticated), api.search("neon").error())
        signIn()
        val r = api.search("neon").data().single()
        assertEquals("Neon Rain", r.songs.first().title)
        assertEquals(listOf("Neon Rain"), r.albums.map { it.name })
        assertEquals("Studio Talk", api.search("studio").data().single().podcasts.single().name)
        assertEquals(3, api.search("studio").data().single().episodes.size)
        val tracks = api.searchTracks("river stone").data().single()
        assertTrue(tracks.isNotEmpty() && tracks.all { "River Stone" in it.singer })
        assertEquals(listOf(emptyList<SongsModel>()), api.searchTracks("").data())
    }

    @Test
    fun libraryPagesOf50() {
        LocalPlaylistPref.createPlaylist(context, "Mine", song)
        // Signed out, the library is just the one local playlist.
        assertEquals(listOf(1), api.getLibrary().data().map { it.size })
        signIn()
        // Local playlist, then 3 playlists, 50 + 3 saved albums, 2 artists: one emission per page.
        val pages = api.getLibrary().data()
        // Traced: 1 local, plus 3 playlists is 4, plus 50 albums is 54, plus 3 more albums is 57,
        // plus 2 artists is 59.
        assertEquals(listOf(1, 4, 54, 57, 59), pages.map { it.size })
        assertEquals(53, pages.last().count { it.kind == LibraryKind.ALBUM })
        // The saved-in sheet reads the user's playlists from library()'s "data" array.
        val json = JSONObject(Api.library(ignoreCache = true, setCache = true)).getJSONArray("data").toString()
        assertEquals(3, Gson().fromJson(json, Array<SpotifyPlaylist>::class.java).size)
    }
}
