/*
 * Drives the Liked Songs, playlist and Downloads screens inside MainActivity under Robolectric,
 * and checks their counts, search, sorting, playback, queueing, downloads and row actions. start
 * calls setLockUrl and setSpDc, loads the pl_chill songs, and records four of them as played and
 * liked one at a time. open relaunches the activity with a NavHost holding only these three
 * screens, keeps the activity's PlayerViewModel in player, and waits for a given text. shown turns
 * what is on screen into the titles in their top-to-bottom order. waitPlaying waits until the view
 * model's current id and SongPlayer.currentRequest both match a song. stop resets the player,
 * clears its track registry and closes the activity, so nothing carries over to the next test.
 */
package app.spotify.music.ui

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.spotify.music.MainActivity
import app.spotify.music.data.api.SpotifySession
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.LikedSongsSortOption
import app.spotify.music.data.preferences.LocalPlaylistPref
import app.spotify.music.data.preferences.addLikedSongId
import app.spotify.music.data.preferences.addPlayedSong
import app.spotify.music.data.preferences.getLikedSongsSortOption
import app.spotify.music.data.preferences.isLikedSongsSortDescending
import app.spotify.music.data.preferences.isSongLiked
import app.spotify.music.data.preferences.setLikedSongsSortOption
import app.spotify.music.di.SongPlayer
import app.spotify.music.di.playlistSongs
import app.spotify.music.di.resetPlayer
import app.spotify.music.setLockUrl
import app.spotify.music.ui.screens.DownloadsScreen
import app.spotify.music.ui.screens.LikedSongsScreen
import app.spotify.music.ui.screens.PlaylistScreen
import app.spotify.music.ui.viewmodel.PlayerViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Liked Songs and a playlist on the catalogue, signed in, tall screen so every row is composed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class SongListsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Context = ApplicationProvider.getApplicationContext()
    private lateinit var chill: List<SongsModel>
    private lateinit var liked: List<SongsModel> // newest like first
    private lateinit var player: PlayerViewModel
    /**
     * Null until the first open; each open closes the previous scenario, so only one MainActivity
     * is ever live.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun start() {
        setLockUrl("http://127.0.0.1:9/")
        SpotifySession.setSpDc(app, "cookie")
        chill = playlistSongs("pl_chill")
        // Liked in this order: Deep Water, Paper Planes, Campfire Song, Afterimage (the catalogue's songs).
        val order = listOf("Deep Water", "Paper Planes", "Campfire Song", "Afterimage").map { t -> chill.first { it.title == t } }
        order.forEach { addPlayedSong(app, it); addLikedSongId(app, it.id.toString()) }
        // Reversed, the list reads Afterimage, Campfire Song, Paper Planes, Deep Water, so
        // liked[1] is Campfire Song and liked[2] is Paper Planes, as the row tests expect.
        liked = order.reversed()
    }

    // Nothing that a test played is known to the next one.
    @After fun stop() {
        // The player is reset and its registry cleared before the activity closes, so the next
        // test starts with nothing played or requested.
        resetPlayer()
        SongPlayer.trackIdRegistry.clear()
        scenario?.close()
    }

    private fun open(route: String, waitFor: String) {
        scenario?.close()
        // The view model is taken inside onActivity, so player is set before the wait below and
        // each relaunch replaces it with the new activity's instance.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { a ->
            player = ViewModelProvider(a)[PlayerViewModel::class.java]
            a.setContent {
                val nav = rememberNavController()
                NavHost(nav, route) {
                    composable("liked") { LikedSongsScreen(nav) }
                    // The playlist id comes from the route argument, so "playlist/pl_chill" opens
                    // the pl_chill playlist.
                    composable("playlist/{id}") { PlaylistScreen(nav, it.arguments!!.getString("id")!!, "") }
                    composable("downloads") { DownloadsScreen(nav) }
                }
            }
        }
        // Waits up to 10 s until some node carries the text, for example the "4 songs" count, so
        // later checks do not run against a screen that is still loading.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(waitFor)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun row(title: String) = compose.onNodeWithText(title)
    /**
     * Only songs whose titles exist on screen are kept, then ordered by the top of their row.
     * After a search for "river", for example, this gives just ["Campfire Song"]. row() must find
     * exactly one node, so each title is expected once on screen.
     */
    private fun shown(songs: List<SongsModel>) =
        songs.filter { compose.onAllNodes(hasText(it.title)).fetchSemanticsNodes().isNotEmpty() }
            .sortedBy { row(it.title).getBoundsInRoot().top }.map { it.title }
    /**
     * The "Sort options" button also shows the current label, so excluding it makes the match fall
     * on the option inside the sheet.
     */
    private fun sheetOption(label: String): SemanticsNodeInteraction =
        compose.onNode(hasText(label) and !hasContentDescription("Sort options"))
    // The song is current and its stream has been requested from the player.
    private fun waitPlaying(song: SongsModel) = compose.waitUntil(10_000) {
        // currentRequest is compared with the song's URL, so this waits for the stream to be
        // requested, not for audio to play.
        player.currentSongId.value == song.id && SongPlayer.currentRequest == song.url
    }

    @Test fun likedSongsListCountSearchAndRememberedSort() {
        // ARTIST ascending is stored before the screen opens, so the first check shows that the
        // saved sort is applied on load.
        setLikedSongsSortOption(app, LikedSongsSortOption.ARTIST, false)
        open("liked", "4 songs")
        // The saved sort is applied on opening.
        assertEquals(liked.sortedBy { it.singer }.map { it.title }, shown(liked))
        // Search matches title, artist or album, ignoring case; no match shows the message.
        val search = compose.onNode(hasSetTextAction())
        // Each query, in a different case, must narrow the list to the single song Campfire Song.
        for (q in listOf("river", "HOLLOW", "campfire")) {
            search.performTextReplacement(q)
            assertEquals(listOf("Campfire Song"), shown(liked))
        }
        search.performTextReplacement("zzz")
        compose.onNodeWithText("No matches for \"zzz\"").assertExists()
        compose.onNodeWithContentDescription("Clear search").performClick()
        // Clearing the search brings all four rows back.
        assertEquals(4, shown(liked).size)
        // Each option, then the same option again (flipped), orders the list and is saved.
        val keys = mapOf<LikedSongsSortOption, (SongsModel) -> String>(
            LikedSongsSortOption.TITLE to { it.title }, LikedSongsSortOption.ALBUM to { it.album }, LikedSongsSortOption.ARTIST to { it.singer })
        for (option in LikedSongsSortOption.entries) {
            // DATE's first pass is descending, newest like first, while every other option starts
            // ascending; the second pass on the same option flips the direction.
            val firstDesc = option == LikedSongsSortOption.DATE
            for (desc in listOf(firstDesc, !firstDesc)) {
                // The sheet labels an option by its default direction, or the selected one by its current one.
                compose.onNodeWithContentDescription("Sort options").performClick()
                sheetOption(option.getDescriptiveLabel(app, firstDesc)).performClick()
                // Keyed options sort liked by their key and reverse it when descending. DATE
                // descending is liked as it stands, Afterimage first; DATE ascending is liked
                // reversed, Deep Water first.
                val expected = keys[option]?.let { k -> liked.sortedBy(k).let { if (desc) it.reversed() else it } }
                    ?: if (desc) liked else liked.reversed()
                assertEquals(expected.map { it.title }, shown(liked))
                assertEquals(option, getLikedSongsSortOption(app))
                assertEquals(desc, isLikedSongsSortDescending(app))
            }
        }
    }

    @Test fun likedSongsPlayPauseShuffleAndQueue() {
        open("liked", "4 songs")
        compose.onNodeWithContentDescription("Play").performClick()
        waitPlaying(liked[0])
        // Play queues the whole list in the order shown and starts at its first row.
        assertEquals(liked, player.queue.value)
        // The song is in the list, so the button now pauses instead of restarting.
        compose.onNodeWithContentDescription("Pause").assertExists()

        compose.onNodeWithContentDescription("Shuffle play").performClick()
        // Shuffle keeps the same four songs in some order, and the current song is the head of the
        // new queue.
        assertEquals(liked.toSet(), player.queue.value.toSet())
        assertEquals(player.queue.value[0].id, player.currentSongId.value)

        compose.onNodeWithContentDescription("Add to queue").performClick()
        assertEquals("4 songs added to queue", ShadowToast.getTextOfLatestToast())
        // Add to queue appends all four again, so the queue grows from 4 to 8.
        assertEquals(8, player.queue.value.size)
    }

    @Test fun likedSongsDownloadWithNothingPlayedAndDownloadedListsThem() {
        open("liked", "4 songs")
        compose.onNodeWithContentDescription("Download").performClick()
        compose.onNodeWithText("Downloading 4 songs").assertExists()
        // Waits up to 10 s until SongPlayer reports every liked song downloaded, then waits for
        // the progress banner to go away.
        compose.waitUntil(10_000) { SongPlayer.allDownloaded(liked, app) }
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Downloading 4 songs")).fetchSemanticsNodes().isEmpty() }
        // Opened again, everything counts as downloaded: the check mark no longer starts a download.
        open("liked", "4 songs")
        compose.onNodeWithContentDescription("Download").performClick()
        compose.onNodeWithText("Downloading 4 songs").assertDoesNotExist()
        // Downloads may list the songs in another order, so both sides are sorted before they are
        // compared.
        open("downloads", liked[0].title)
        assertEquals(liked.map { it.title }.sorted(), shown(liked).sorted())
    }

    @Test fun likedSongsRowTapSwipeAndUnlikeInOptions() {
        open("liked", "4 songs")
        // Paper Planes is liked[2], so the tap queues the full list and starts at index 2.
        row("Paper Planes").performClick()
        waitPlaying(liked[2])
        assertEquals(liked, player.queue.value)
        assertEquals(2, player.currentPlayingIndex.value)

        // A left swipe queues Afterimage right after the current index 2, so it also appears at
        // index 3.
        row("Afterimage").performTouchInput { swipeLeft() }
        compose.waitForIdle()
        assertEquals("Afterimage will play next", ShadowToast.getTextOfLatestToast())
        assertEquals("Afterimage", player.queue.value[3].title)

        row("Campfire Song").performTouchInput { longClick() }
        compose.onNodeWithText("Remove from Liked Songs").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Campfire Song")).fetchSemanticsNodes().isEmpty() }
        // liked[1] is Campfire Song; once the row is gone its like must be gone too, and the count
        // drops to 3.
        assertFalse(isSongLiked(app, liked[1].id.toString()))
        compose.onNodeWithText("3 songs").assertExists()
    }

    @Test fun playlistRowsSortSearchPlayAndSaveToNewLocalPlaylist() {
        open("playlist/pl_chill", "Chill Evening")
        // With no sort chosen, the playlist shows its songs in catalogue order.
        assertEquals(chill.map { it.title }, shown(chill))
        // The sort button shows its current label, "Date added"; choosing Title sorts ignoring
        // case.
        compose.onNodeWithText("Date added").performClick()
        sheetOption("Title").performClick()
        assertEquals(chill.map { it.title }.sortedBy { it.lowercase() }, shown(chill))
        // "lux" leaves two rows, still in title order.
        compose.onNode(hasSetTextAction()).performTextInput("lux")
        assertEquals(listOf("Block Party", "Rooftop"), shown(chill))

        row("Rooftop").performClick()
        waitPlaying(chill.first { it.title == "Rooftop" })
        assertEquals("Chill Evening", player.currentAlbum.value)
        // A tap on a filtered row queues only the rows still shown, and the playlist's name
        // becomes the current album.
        assertEquals(listOf("Block Party", "Rooftop"), player.queue.value.map { it.title })

        row("Rooftop").performTouchInput { longClick() }
        compose.onNodeWithText("Add to playlist").performClick()
        compose.onNodeWithText("New playlist").performClick()
        // The search field still holds "lux", so the name field is the text field that does not.
        compose.onNode(hasSetTextAction() and !hasText("lux")).performTextInput("Roof mix")
        compose.onNodeWithText("Create").performClick()
        // single() fails unless exactly one local playlist now exists.
        val made = LocalPlaylistPref.getLocalPlaylists(app).single()
        assertEquals("Roof mix", made.name)
        assertEquals(listOf("Rooftop"), made.songs.map { it.title })
    }
}
