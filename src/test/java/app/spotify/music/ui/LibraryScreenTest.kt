/*
 * Holds the harness shared by the library screen tests and checks the library screen itself.
 * LibraryHarness keeps one context, one CurrentSongState, one repository and a ViewModelStore of
 * its own. It shows content in a NavHost whose start route is the screen under test and whose
 * other routes only display "at <route>" text, and where() reports the current route with its
 * arguments. The order of use is: put view models, call show, wait for text, then act.
 * hostedScreenRules registers the host activity before the compose rule starts and resets the
 * player after it ends.
 */
package app.spotify.music.ui

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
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
import app.spotify.music.data.preferences.LocalPlaylistPref
import app.spotify.music.di.CurrentSongState
import app.spotify.music.di.resetPlayer
import app.spotify.music.ui.repository.AppRepository
import app.spotify.music.ui.screens.LibraryScreen
import app.spotify.music.ui.viewmodel.LibraryViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * [compose] hosts the screens in a ComponentActivity, which the app's manifest does not declare. After each test the
 * player stops: a song started by one test would otherwise start playing, and join the history, during the next one.
 */
internal fun hostedScreenRules(context: Context, compose: ComposeContentTestRule): RuleChain =
    RuleChain.outerRule(object : ExternalResource() {
        // Runs before the compose rule, because the outer rule wraps it. addActivityIfNotPresent
        // leaves an existing entry alone.
        override fun before() {
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }

        // The outer rule's after runs last, once the compose rule has torn down its content.
        override fun after() = resetPlayer()
    }).around(compose)

/** Screens under test get their view models from [owner]; the routes of MyNavHost lead to markers. */
internal class LibraryHarness {
    // The application context, shared by the prefs, the Api and the host.
    val context: Context = ApplicationProvider.getApplicationContext()
    // A single song state handed to every view model the tests put, so assertions read what the
    // screens changed.
    val state = CurrentSongState()
    val repository = AppRepository(Api(context))
    val compose = createComposeRule()
    // The test classes expose this chain as their rule rather than compose, so the activity
    // registration always comes first.
    val rules = hostedScreenRules(context, compose)
    // Set during composition in show; reading it before show has composed throws.
    lateinit var nav: NavHostController
    // This store belongs to the harness, not the activity, so view models can be put before any
    // content exists.
    private val owner = object : ViewModelStoreOwner {
        override val viewModelStore = ViewModelStore()
    }

    // Registers vm through a provider whose factory returns vm itself, keyed by vm's class. If the
    // store already holds a model of that class, the provider returns that one and vm is not
    // stored, though put still returns vm.
    fun <T : ViewModel> put(vm: T): T = vm.also {
        ViewModelProvider(owner, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <V : ViewModel> create(modelClass: Class<V>) = it as V
        })[it.javaClass]
    }

    // Routes in more are composed under the same view model owner. "start" is added last, so it
    // overrides a start key in more.
    fun show(more: Map<String, @Composable (NavHostController) -> Unit> = emptyMap(), screen: @Composable (NavHostController) -> Unit) = compose.setContent {
        // Assigned on each composition; rememberNavController keeps the same controller across
        // recompositions.
        nav = rememberNavController()
        NavHost(nav, "start") {
            (more + ("start" to screen)).forEach { (route, content) ->
                composable(route) { CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { content(nav) } }
            }
            // These destinations only show "at <route>", so tests check navigation with where()
            // without loading the target screens.
            listOf("liked", "downloads", "album/{albumName}?artist={artist}", "playlist/{pId}?name={name}", "artist/{artistName}?id={artistId}")
                .forEach { route -> composable(route) { Text("at $route") } }
        }
    }

    /** Route and arguments of the screen shown now. */
    fun where(): String = nav.currentBackStackEntry!!.let { e ->
        e.destination.route + e.arguments?.keySet().orEmpty().filter { !it.startsWith("android-support") }.sorted().joinToString("") { " $it=" + e.arguments!!.getString(it) }
    }

    // An extension on the rule, so it reads as compose.waitForText inside with(h). It polls the
    // semantics tree for up to 20 seconds until some node has this exact text.
    fun ComposeContentTestRule.waitForText(text: String) = waitUntil(20000) {
        onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1500dp")
class LibraryScreenTest {
    private val h = LibraryHarness()

    @get:Rule
    val rules = h.rules

    /**
     * The playlist name holds a slash, an ampersand and a question mark, which carry meaning in a
     * route path and query. eachEntryKindOpensItsScreen checks that the name arrives intact.
     */
    private fun showLibrary() {
        SpotifySession.setSpDc(h.context, "cookie")
        LocalPlaylistPref.createPlaylist(h.context, "Mix / A&B?")
        // LibraryViewModel also takes the context, unlike the other view models.
        val model = h.put(LibraryViewModel(h.repository, h.state, h.context))
        h.show { LibraryScreen(it) }
        // The library has loaded up to the followed artists.
        h.compose.waitUntil(20000) { model.artists.value.size == 2 }
    }

    @Test
    fun showsEntriesAndArtistsInListAndGrid() = with(h) {
        showLibrary()
        // Two passes: the toggle at the end of the first pass switches layout, so both list and
        // grid are checked.
        for (layout in 0..1) {
            for (name in listOf("Liked Songs", "Downloaded", "Mix / A&B?", "My Favourites", "Neon Rain", "Mika Sol")) {
                // Lazy layouts compose only visible items, so each entry is scrolled into the
                // first scrollable container before it is checked.
                compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(name))
                compose.onNodeWithText(name).assertExists()
            }
            // Several artists may carry the Artist label, and onFirst keeps that from failing the
            // check.
            compose.onAllNodesWithText("Artist").onFirst().assertExists()
            compose.onNodeWithContentDescription("Switch between list and grid").performClick()
        }
    }

    @Test
    fun eachEntryKindOpensItsScreen() = with(h) {
        showLibrary()
        // single() also checks that showLibrary created exactly one local playlist.
        val local = LocalPlaylistPref.getLocalPlaylists(context).single().id
        // Expected values are where() strings: the route pattern, then the arguments sorted by
        // key, so artistId comes before artistName. The local playlist arrives with its name
        // decoded and its generated id.
        mapOf(
            "Liked Songs" to "liked",
            "Downloaded" to "downloads",
            "Mix / A&B?" to "playlist/{pId}?name={name} name=Mix / A&B? pId=$local",
            "My Favourites" to "playlist/{pId}?name={name} name=My Favourites pId=pl_mine",
            "Neon Rain" to "album/{albumName}?artist={artist} albumName=Neon Rain artist=Nova Lights",
            "Mika Sol" to "artist/{artistName}?id={artistId} artistId=ar_mika artistName=Mika Sol",
        ).forEach { (name, route) ->
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(name))
            compose.onNodeWithText(name).performClick()
            // Lets navigation settle before the back stack is read.
            compose.waitForIdle()
            assertEquals(route, where())
            // Pops back to the library on the UI thread, so the next entry is tapped from the
            // start screen.
            compose.runOnUiThread { nav.popBackStack() }
            compose.waitForIdle()
        }
    }
}
