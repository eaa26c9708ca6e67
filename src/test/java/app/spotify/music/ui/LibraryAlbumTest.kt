/*
 * Drives the album screen through LibraryHarness and checks its effects on the shared
 * CurrentSongState and on the stored likes. Each test puts an AlbumViewModel and a PlayerViewModel
 * in the harness store, shows AlbumScreen, waits for a row title, then taps rows, Play, Add to
 * queue and like icons. Stored likes are compared against ids built by Api.stableId from "track:"
 * plus the track key, so the checks hold only while the screen stores likes under that same id. A
 * session cookie is set before the screen is shown, except in the test that expects the signed-out
 * error. The name "Liked Songs" with an empty artist shows the liked tracks.
 */
package app.spotify.music.ui

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import app.spotify.music.data.api.Api
import app.spotify.music.data.api.Response
import app.spotify.music.data.api.SpotifySession
import app.spotify.music.data.preferences.LocalPlaylistPref
import app.spotify.music.data.preferences.addLikedSongId
import app.spotify.music.data.preferences.getLikedSongIds
import app.spotify.music.ui.screens.AlbumScreen
import app.spotify.music.ui.viewmodel.AlbumViewModel
import app.spotify.music.ui.viewmodel.PlayerViewModel
import com.google.gson.Gson
import com.metrolist.spotify.Spotify
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1500dp")
class LibraryAlbumTest {
    /**
     * JUnit builds a new test instance for each test, so the context, song state, repository and
     * view model store start fresh every time.
     */
    private val h = LibraryHarness()

    /**
     * The harness's rule chain is the test's rule, so the host activity is registered before
     * content is set and the player is reset once the compose rule is done.
     */
    @get:Rule
    val rules = h.rules

    /**
     * Builds the id the app stores for a liked track: id("tr_02") is the string form of
     * stableId("track:tr_02"). Stored likes are compared against these, so both sides must derive
     * the id the same way.
     */
    private fun id(track: String) = Api(h.context).stableId("track:$track").toString()

    /**
     * The view models go into the store before show, so the screen gets these instances, which
     * share h.state with the assertions.
     */
    private fun showAlbum(name: String, artist: String) {
        h.put(AlbumViewModel(h.repository, h.state))
        h.put(PlayerViewModel(h.state))
        h.show { AlbumScreen(it, name, artist) }
    }

    @Test
    fun albumOpensFromNameAndArtistPlaysAndItsLikeIconsFollowTheStoredLikes() = with(h) {
        // Without a session cookie the album load fails; albumWithoutSessionShowsTheError covers
        // that case.
        SpotifySession.setSpDc(context, "cookie")
        // Pre-likes City Glow (tr_02) so its row starts with the liked icon.
        addLikedSongId(context, id("tr_02"))
        showAlbum("Neon Rain", "Nova Lights")
        // Loading is asynchronous, so waitForText polls for up to 20 seconds before any row is
        // tapped.
        compose.waitForText("City Glow")
        // The subtitle joins the artist and the release year with a bullet.
        compose.onNodeWithText("Nova Lights • 2021").assertExists()

        // Tapping the second row plays index 1 and queues the whole album in track order, so the
        // album's opening track stays at index 0.
        compose.onNodeWithText("City Glow").performClick()
        assertEquals("City Glow", state.currentSongTitle.value)
        assertEquals(1, state.currentPlayingIndex.value)
        assertEquals("Neon Rain", state.currentAlbum.value)
        assertEquals(listOf("Neon Rain", "City Glow", "Night Drive", "Glass Hearts"), state.queue.value.map { it.title })
        // Play starts from the top of the album, and the opening track shares the album's name.
        compose.onNodeWithContentDescription("Play").performClick()
        assertEquals("Neon Rain", state.currentSongTitle.value)

        // Row 1 (City Glow) starts liked, so its icon unlikes; row 0 starts unliked, so it likes.
        val icons = compose.onAllNodesWithContentDescription("Like song")
        icons[1].performClick()
        // Lets the toggle finish before the next tap, so each icon acts on the stored state left
        // by the one before.
        compose.waitForIdle()
        icons[0].performClick()
        compose.waitForIdle()
        // tr_02 was removed and tr_01 added, so only tr_01 remains.
        assertEquals(listOf(id("tr_01")), getLikedSongIds(context))
        // After the toggles the icons re-read the likes: City Glow is unliked now, so it likes again.
        icons[1].performClick()
        // New likes go to the front. Liking tr_02 again turns [tr_01] into [tr_02, tr_01].
        assertEquals(listOf(id("tr_02"), id("tr_01")), getLikedSongIds(context))
    }

    @Test
    fun aSongLikedOnItsAlbumPageAndNeverPlayedIsListedByLikedSongs() = with(h) {
        SpotifySession.setSpDc(context, "cookie")
        showAlbum("Static Dreams", "Nova Lights")
        compose.waitForText("Afterimage")
        // The like icon of the second row, Afterimage. Its removal from the account is checked
        // below as tr_06.
        val like = compose.onAllNodesWithContentDescription("Like song")[1]
        like.performClick()
        // Reads the likes through the API, not local prefs. The flow's last emission is cast to
        // Success and mapped to titles, so the song must reach the account's likes without ever
        // having been played.
        val liked = { (runBlocking { Api(context).getLikedSongs().toList() }.last() as Response.Success).data.map { it.title } }
        // Polls for up to five seconds because the like is sent asynchronously.
        compose.waitUntil(5_000) { liked() == listOf("Afterimage") }
        // the unlike leaves the account too
        like.performClick()
        // Reads the first 50 saved tracks at offset 0 straight from the Spotify client and waits
        // until none has id tr_06. Entries with a null track never match.
        compose.waitUntil(5_000) { runBlocking { Spotify.myTracks(50, 0) }.getOrThrow().items.none { it.track?.id == "tr_06" } }
    }

    @Test
    fun albumWithoutSessionShowsTheError() = with(h) {
        // No cookie is set, so the load reports the signed-out error as text.
        showAlbum("Neon Rain", "Nova Lights")
        compose.waitForText("Not signed in")
    }

    @Test
    fun likedAlbumPagePlaysQueuesAndTogglesLikes() = with(h) {
        SpotifySession.setSpDc(context, "cookie")
        // Two likes are added, tr_12 then tr_01. Newest comes first, so Neon Rain (tr_01) is
        // listed above Sunday Morning.
        addLikedSongId(context, id("tr_12"))
        addLikedSongId(context, id("tr_01"))
        showAlbum("Liked Songs", "")
        compose.waitForText("Sunday Morning")

        compose.onNodeWithContentDescription("Play").performClick()
        // Play starts at the first listed song, the newest like.
        assertEquals("Neon Rain", state.currentSongTitle.value)
        // Add to queue appends the whole list again, so two entries become four.
        compose.onNodeWithContentDescription("Add to queue").performClick()
        assertEquals(listOf("Neon Rain", "Sunday Morning", "Neon Rain", "Sunday Morning"), state.queue.value.map { it.title })

        // The first icon belongs to Neon Rain. Unliking removes tr_01 from storage and drops its
        // row, so no node with that text remains.
        compose.onAllNodesWithContentDescription("Like song")[0].performClick()
        compose.waitForIdle()
        assertEquals(listOf(id("tr_12")), getLikedSongIds(context))
        assertTrue(compose.onAllNodesWithText("Neon Rain").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun savedInSheetShowsAStoredDuplicatePlaylistOnceAfterAToggleAndACreate() = with(h) {
        SpotifySession.setSpDc(context, "cookie")
        addLikedSongId(context, id("tr_01"))
        // The returned playlist object is kept so the same entry can be written twice below.
        val mix = LocalPlaylistPref.createPlaylist(context, "Mix")
        // a restored backup can hold the same playlist twice
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("local_playlists", Gson().toJson(listOf(mix, mix))).commit()
        showAlbum("Liked Songs", "")
        compose.waitForText("Neon Rain")
        // A long press on the like icon opens the sheet of playlists the song is saved in; a plain
        // tap would toggle the like instead.
        compose.onNodeWithContentDescription("Like song").performTouchInput { longClick() }
        // onNodeWithText fails when more than one node matches, so this tap also checks that the
        // duplicate Mix is listed once.
        compose.onNodeWithText("Mix").performClick()
        // Tapping Mix added the song, so its count reads 1 song.
        compose.onNodeWithText("1 song").assertExists()
        compose.onNodeWithText("New playlist").performClick()
        // The new playlist dialog has a single text field, found by its set-text action.
        compose.onNode(hasSetTextAction()).performTextInput("Road")
        compose.onNodeWithText("Create").performClick()
        // Mix is still listed once after the toggle and the create.
        compose.onNodeWithText("Mix").assertExists()
        compose.onNodeWithText("Road").assertExists()
        // The created playlist is the last one stored, and it already holds the song the sheet was
        // opened for.
        assertEquals(listOf("Neon Rain"), LocalPlaylistPref.getLocalPlaylists(context).last().songs.map { it.title })
    }
}
