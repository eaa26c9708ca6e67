/*
 * Renders one browse screen at a time with its view model already placed in a fresh
 * ViewModelStore, drawn over a NavHost of empty routes, so a tap can be checked as navigation
 * without building the target screen. Every test signs in first. Data loads asynchronously through
 * AppRepository and Api, so each test waits for text before it taps. Play taps are checked in
 * CurrentSongState (title, queue, index), and open taps by the route and string arguments of the
 * current back stack entry. The tall screen qualifier keeps more of each list laid out at once, so
 * the nodes the tests look for exist.
 */
package app.spotify.music.ui

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsNotFocused
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.spotify.music.data.api.Api
import app.spotify.music.data.api.SpotifySession
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.addPlayedSong
import app.spotify.music.di.CurrentSongState
import app.spotify.music.ui.repository.AppRepository
import app.spotify.music.ui.screens.ArtistReleasesScreen
import app.spotify.music.ui.screens.ArtistScreen
import app.spotify.music.ui.screens.CategoryScreen
import app.spotify.music.ui.screens.HomeScreen
import app.spotify.music.ui.screens.SearchScreen
import app.spotify.music.ui.screens.ShowScreen
import app.spotify.music.ui.viewmodel.ArtistViewModel
import app.spotify.music.ui.viewmodel.CategoryViewModel
import app.spotify.music.ui.viewmodel.HomeViewModel
import app.spotify.music.ui.viewmodel.SearchViewModel
import app.spotify.music.ui.viewmodel.ShowViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home, Search, Category, Artist, Artist releases and Show on the stand-in catalogue, signed in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class BrowseScreensTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val rule = createComposeRule()

    /**
     * The rule chain is built over the compose rule by hostedScreenRules.
     */
    @get:Rule val rules = hostedScreenRules(context, rule)
    private val state = CurrentSongState()
    private val repository = AppRepository(Api(context))
    /**
     * Assigned inside setContent, so assertRoute may only run after show.
     */
    private lateinit var nav: NavHostController

    @Before fun signIn() = SpotifySession.setSpDc(context, "cookie")

    @Test fun searchGivesEveryKindAndEachOpensOrPlays() {
        // Passed to SearchScreen; each change acts like tapping the Search tab again.
        val trigger = mutableIntStateOf(0)
        show(SearchViewModel(repository, state)) { SearchScreen(it, trigger.intValue) }
        rule.onNodeWithText("What do you want to listen to?").assertExists()
        // The search field is the only node here that accepts text input.
        val field = rule.onNode(hasSetTextAction())
        // Tapping the Search tab again (the trigger changes) focuses the field; showing the screen does not.
        field.assertIsNotFocused()
        trigger.intValue++
        rule.waitForIdle()
        field.assertIsFocused()
        field.performTextInput("quiet")
        waitText("Slow Clouds")
        rule.onNodeWithText("Podcasts").assertExists()
        rule.onNodeWithText("Slow Clouds").performClick()
        assertEquals("Slow Clouds", state.currentSongTitle.value)
        // Tapping a result queues every song found, in result order, with the tapped song at its
        // own position.
        assertEquals(listOf("Stillness", "Slow Clouds", "Deep Water"), state.queue.value.map { it.title })
        // This text is on more than one node; the last is the item that opens the album.
        rule.onAllNodesWithText("Stillness").onLast().performClick()
        assertRoute("album/{albumName}?artist={artist}", "albumName" to "Stillness", "artist" to "The Quiet Hours")
        rule.onAllNodesWithText("The Quiet Hours").onLast().performClick()
        assertRoute("artist/{artistName}?id={artistId}", "artistName" to "The Quiet Hours", "artistId" to "ar_quiet")
        rule.onNodeWithText("Morning Notes").performClick()
        assertRoute("show/{sId}?name={name}", "sId" to "sh_news", "name" to "Morning Notes")

        // The old query is cleared first so the new text is not appended to it.
        field.performTextClearance()
        field.performTextInput("notes")
        waitText("Episodes")
        rule.onNodeWithText("Tuesday Notes").performClick()
        assertEquals("Tuesday Notes", state.currentSongTitle.value)
        // Tapping an episode queues the episodes of that search, two here.
        assertEquals(2, state.queue.value.size)

        // A blank query searches nothing: the hint is back.
        rule.onNodeWithContentDescription("Clear search").performClick()
        waitText("What do you want to listen to?")
        // The earlier results are gone along with the query.
        rule.onNodeWithText("Tuesday Notes").assertDoesNotExist()
    }

    @Test fun homeListsRecentSongsAndCategoriesAndLeadsToHistoryAndSettings() {
        // Played history is newest first, so the queue below starts with "Newest" even though
        // "Older" was added first.
        addPlayedSong(context, SongsModel(id = 1, title = "Older", singer = "A", url = "Older - A"))
        addPlayedSong(context, SongsModel(id = 2, title = "Newest", singer = "B", url = "Newest - B"))
        show(HomeViewModel(repository, state)) { HomeScreen(it) }
        waitText("Mixes")
        rule.onNodeWithText("Older").performClick()
        assertEquals("Older", state.currentSongTitle.value)
        assertEquals(listOf("Newest", "Older"), state.queue.value.map { it.title })
        rule.onNodeWithText("Pop").performClick()
        // The genre argument carries the category id, and the title carries the display name.
        assertRoute("category/{genre}?title={title}", "genre" to "cat_pop", "title" to "Pop")
        rule.onNodeWithContentDescription("History").performClick()
        assertRoute("history")
        rule.onNodeWithContentDescription("Settings").performClick()
        assertRoute("settings")
    }

    @Test fun categoryListsPlaylistsThatOpen() {
        show(CategoryViewModel(repository)) { CategoryScreen(it, "cat_pop", "Pop") }
        waitText("Pop Now")
        rule.onNodeWithText("Road Trip").performClick()
        assertRoute("playlist/{pId}?name={name}", "pId" to "pl_drive", "name" to "Road Trip")
    }

    @Test fun artistPlaysPopularTracksInOrderAndOpensReleases() {
        show(ArtistViewModel(repository, state)) { ArtistScreen(it, "Nova Lights", "ar_nova") }
        waitText("City Glow")
        rule.onNodeWithText("City Glow").performClick()
        // All seven tracks of the artist, most popular first, are the queue; the tapped one plays.
        assertEquals(7, state.queue.value.size)
        assertEquals(listOf("Neon Rain", "City Glow"), state.queue.value.take(2).map { it.title })
        assertEquals("City Glow", state.currentSongTitle.value)
        // "City Glow" is second in popularity order, so its index is 1.
        assertEquals(1, state.currentPlayingIndex.value)
        rule.onAllNodesWithText("Neon Rain").onLast().performClick()
        assertRoute("album/{albumName}?artist={artist}", "albumName" to "Neon Rain", "artist" to "Nova Lights")
        rule.onNodeWithText("Show all releases").performClick()
        assertRoute("artistreleases/{artistName}", "artistName" to "Nova Lights")
    }

    @Test fun releasesListThemAll() {
        show(ArtistViewModel(repository, state)) { ArtistReleasesScreen(it, "Mika Sol") }
        waitText("Sunday Morning")
        rule.onNodeWithText("Crossroads").performClick()
        // An album by several artists passes their names joined with ", " as one argument.
        assertRoute("album/{albumName}?artist={artist}", "albumName" to "Crossroads", "artist" to "Mika Sol, River Stone")
    }

    @Test fun unknownArtistShowsTheError() {
        // An unknown name with an empty id ends in the artist-not-found message rather than an
        // empty page.
        show(ArtistViewModel(repository, state)) { ArtistScreen(it, "Nobody Here", "") }
        waitText(context.getString(app.spotify.music.R.string.error_artist_not_found))
    }

    @Test fun showListsEpisodesFiltersAndPlays() {
        show(ShowViewModel(repository, state)) { ShowScreen(it, "sh_talk", "Studio Talk") }
        waitText("Beats and Rooftops")
        // The episode filter ignores case: "ROAD" matches "Folk on the Road" and hides the others.
        rule.onNode(hasSetTextAction()).performTextInput("ROAD")
        rule.onNodeWithText("Beats and Rooftops").assertDoesNotExist()
        rule.onNodeWithText("Folk on the Road").performClick()
        assertEquals("Folk on the Road", state.currentSongTitle.value)
        assertEquals(listOf("Folk on the Road"), state.queue.value.map { it.title })
    }

    /** The screen with the view model it asks for, above a graph of the routes it may open. */
    private fun show(vm: ViewModel, screen: @Composable (NavHostController) -> Unit) {
        // Each call makes a new store, so no view model carries over between shows or tests.
        val owner = object : ViewModelStoreOwner {
            override val viewModelStore = ViewModelStore()
        }
        // The factory hands back the given instance for any class, and the lookup stores it under
        // its class, so a lookup of that class through LocalViewModelStoreOwner gets this instance
        // instead of building one.
        @Suppress("UNCHECKED_CAST")
        ViewModelProvider(owner.viewModelStore, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>) = vm as T
        })[vm.javaClass]
        rule.setContent {
            nav = rememberNavController()
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                Box {
                    // Every route has an empty destination, so navigating only changes the back
                    // stack, and the screen is drawn on top in the same Box.
                    NavHost(nav, "start") { ROUTES.forEach { composable(it) {} } }
                    screen(nav)
                }
            }
        }
    }

    /**
     * Polls for up to 10 s until at least one node shows the text; otherwise it throws a timeout.
     */
    private fun waitText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun assertRoute(route: String, vararg args: Pair<String, String>) {
        // Waits for the click's navigation to settle before the back stack is read.
        rule.waitForIdle()
        val entry = nav.currentBackStackEntry!!
        assertEquals(route, entry.destination.route)
        // A missing argument reads as null and fails the compare.
        args.forEach { (k, v) -> assertEquals(v, entry.arguments?.getString(k)) }
    }

    private companion object {
        /**
         * These patterns must match the routes the screens navigate to; a route not listed here
         * has no destination in the graph.
         */
        val ROUTES = listOf("start", "album/{albumName}?artist={artist}", "artist/{artistName}?id={artistId}", "artistreleases/{artistName}",
            "show/{sId}?name={name}", "category/{genre}?title={title}", "playlist/{pId}?name={name}", "history", "settings")
    }
}
