/*
 * Tests sign-in and the account steps reached from Settings. Most tests use ScreensHost; the first
 * launches the full MainActivity with AppShell. ScreensHost builds a fresh ComponentActivity on
 * each start and hosts the login, settings and account screens on a NavHost. It answers every
 * activity-result launch with the next Uri queued in picked. signInOnPage finds the WebView in a
 * view tree, checks the page's base URL was loaded, and replays page-finished events around an
 * optional cookie write, advancing the compose main clock after each. Cookies are cleared before
 * each test, and results are read from SpotifySession, the Deezer prefs and the navigation back
 * stack.
 */
package app.spotify.music.ui

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.spotify.music.AppShell
import app.spotify.music.MainActivity
import app.spotify.music.data.api.SpotifySession
import app.spotify.music.data.preferences.getDeezerArl
import app.spotify.music.data.preferences.isDeezerEnabled
import app.spotify.music.setLockUrl
import app.spotify.music.signin.SignInPage
import app.spotify.music.signin.SignInPages
import app.spotify.music.ui.navigation.Routes
import app.spotify.music.ui.screens.DeezerIntroScreen
import app.spotify.music.ui.screens.DeezerLoginScreen
import app.spotify.music.ui.screens.SettingsScreen
import app.spotify.music.ui.screens.SpotiflacVerifyScreen
import app.spotify.music.ui.screens.SpotifyLoginScreen
import app.spotify.music.ui.screens.SpotifyLoginScreenCustom
import app.spotify.music.ui.screens.SpotifyLoginScreenOld
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The sign-in screens (and the Deezer and SpotiFLAC steps reached from Settings) on a plain nav host. */
internal class ScreensHost(private val compose: ComposeTestRule) {
    /**
     * Both nav and activity are set by start; reading either before that throws.
     */
    lateinit var nav: NavHostController
    lateinit var activity: Activity
    /** What the next file or folder picker hands back. */
    val picked = ArrayDeque<Uri?>()
    /**
     * Provided through LocalActivityResultRegistryOwner, so launchers on these screens use this
     * registry instead of the activity's.
     */
    private val registry = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            // Every launch, whatever its contract or input, is answered at once with the head of
            // picked. removeFirst throws on an empty queue, so a test must queue one result per
            // launch.
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, picked.removeFirst())
            }
        }
    }

    /**
     * Kept so the next start can tear down the previous activity.
     */
    private var controller: ActivityController<ComponentActivity>? = null

    /** Shows [route] in a new activity (the one before is destroyed, as on a restart). */
    fun start(route: String) {
        // Takes the previous activity through pause, stop and destroy in that order. On the first
        // start the controller is null and this is skipped.
        controller?.pause()?.stop()?.destroy()
        // setup() drives the new activity through creation and resume, so content can be set on it
        // right away.
        controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity = controller!!.get().apply {
            setContent {
                CompositionLocalProvider(LocalActivityResultRegistryOwner provides registry) {
                    // Assigned inside composition, so it exists only after the first composition,
                    // which the waitForIdle below waits for.
                    nav = rememberNavController()
                    NavHost(nav, route) {
                        composable(Routes.Login.route) { SpotifyLoginScreen(nav) }
                        composable(Routes.LoginOld.route) { SpotifyLoginScreenOld(nav) }
                        composable(Routes.LoginCustom.route) { SpotifyLoginScreenCustom(nav) }
                        composable(Routes.Home.route) { Text("home screen") }
                        composable(Routes.Settings.route) { SettingsScreen(nav) }
                        composable(Routes.DeezerIntro.route) { DeezerIntroScreen(nav) }
                        // The optional next argument defaults to empty, and the screen receives ""
                        // when it is absent.
                        composable(Routes.DeezerLogin.route + "?next={next}", listOf(navArgument("next") { defaultValue = "" })) {
                            DeezerLoginScreen(nav, it.arguments?.getString("next") ?: "")
                        }
                        composable(Routes.SpotiflacVerify.route + "?next={next}", listOf(navArgument("next") { defaultValue = "" })) {
                            SpotiflacVerifyScreen(nav, it.arguments?.getString("next") ?: "")
                        }
                    }
                }
            }
        }
        compose.waitForIdle()
    }

    /**
     * Null until a destination is shown.
     */
    fun route() = nav.currentDestination?.route
    /**
     * Routes of the back stack entries, bottom first. Entries without a route, such as the graph
     * itself, are dropped, so a stack holding only Home reads as just the Home route.
     */
    fun routes() = nav.currentBackStack.value.mapNotNull { it.destination.route }
}

/**
 * Depth-first search: returns v if it is a WebView, otherwise the first WebView found among a
 * ViewGroup's children in child order, or null.
 */
internal fun webViewIn(v: View): WebView? =
    v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }

/** What a user does on a stand-in page: the form loads, then is submitted (the page sets the cookie or not and reloads). */
internal fun signInOnPage(compose: ComposeTestRule, root: View, page: SignInPage, cookie: String?) {
    // Throws if the tree holds no WebView.
    val web = webViewIn(root)!!
    val client = shadowOf(web).webViewClient
    // The shadow records the last loadDataWithBaseURL call, so this checks the page was loaded as
    // inline data under the page's base URL.
    assertEquals(page.baseUrl, shadowOf(web).lastLoadDataWithBaseURL.baseUrl)
    // First finish event: the form has loaded and no cookie exists yet.
    client.onPageFinished(web, page.baseUrl)
    compose.mainClock.advanceTimeBy(1000)
    // A null cookie means the submit failed: nothing is written.
    if (cookie != null) CookieManager.getInstance().setCookie(page.baseUrl, cookie)
    // Second finish event: the reload after submit, when the screen can find the cookie.
    client.onPageFinished(web, page.baseUrl)
    compose.mainClock.advanceTimeBy(3000)
    compose.waitForIdle()
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class LoginTest {
    /**
     * An empty rule, because the tests launch activities themselves through ActivityScenario or
     * ScreensHost.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Context = ApplicationProvider.getApplicationContext()
    private val host = ScreensHost(compose)

    /**
     * Clears every cookie before each test; the null argument means no completion callback.
     */
    @Before fun noCookies() = CookieManager.getInstance().removeAllCookies(null)

    @Test fun firstStartShowsLoginSignInLandsHomeAndARestartStartsHome() {
        setLockUrl("http://127.0.0.1:9/")
        // Each call launches MainActivity and replaces its content with AppShell.
        fun shell() = ActivityScenario.launch(MainActivity::class.java).apply { onActivity { it.setContent { AppShell() } } }
        val first = shell()
        compose.onNodeWithText("Sign in").assertExists()
        lateinit var activity: Activity
        first.onActivity { activity = it }
        // Signing in on the Spotify page with an sp_dc cookie stores its value as the session.
        signInOnPage(compose, activity.window.decorView, SignInPages.spotify, "sp_dc=abc123")
        assertEquals("abc123", SpotifySession.spDc(app))
        // True when Sign in is gone and some node reads Home. assertDoesNotExist throws instead of
        // returning false.
        val onHome = { compose.onNodeWithText("Sign in").assertDoesNotExist(); compose.onAllNodesWithText("Home").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(onHome())
        first.close()
        // A new activity starts straight on Home, because the stored session outlives the closed
        // one.
        shell()
        assertTrue(onHome())
    }

    @Test fun failedSignInOnTheOldPageShowsItsMessageThenARetrySucceeds() {
        host.start(Routes.Login.route)
        // This link on the login screen leads to the older page.
        compose.onNodeWithText("Use the older sign-in page").performClick()
        compose.waitForIdle()
        assertEquals(Routes.LoginOld.route, host.route())
        // No cookie is written, so this sign-in fails.
        signInOnPage(compose, host.activity.window.decorView, SignInPages.spotify, null)
        compose.onNodeWithText("Sign-in failed: no sp_dc cookie").assertExists()
        assertEquals("", SpotifySession.spDc(app))
        assertEquals(Routes.LoginOld.route, host.route())
        // the page stays usable: signing in on it now works and pops every login route
        val web = webViewIn(host.activity.window.decorView)!!
        // An unrelated cookie is set before sp_dc, so the screen must pick sp_dc out of the cookie
        // string by name.
        CookieManager.getInstance().setCookie(SignInPages.spotify.baseUrl, "other=1")
        CookieManager.getInstance().setCookie(SignInPages.spotify.baseUrl, "sp_dc=zz")
        // One finish event is enough here, because the form has already loaded.
        shadowOf(web).webViewClient.onPageFinished(web, SignInPages.spotify.baseUrl)
        compose.mainClock.advanceTimeBy(3000)
        compose.waitForIdle()
        assertEquals("zz", SpotifySession.spDc(app))
        // Only Home remains: Login and LoginOld were both popped.
        assertEquals(listOf(Routes.Home.route), host.routes())
    }

    @Test fun customRefusesABlankCookieAndAcceptsOne() {
        host.start(Routes.Login.route)
        compose.onNodeWithText("Paste a session cookie").performClick()
        compose.onNodeWithText("Sign in with cookie").performClick()
        // A blank field is refused with a message and no navigation.
        compose.onNodeWithText("Enter the cookie value first").assertExists()
        assertEquals("", SpotifySession.spDc(app))
        assertEquals(Routes.LoginCustom.route, host.route())
        // The surrounding spaces are typed on purpose; the stored value is trimmed to pasted.
        compose.onNodeWithText("sp_dc").performTextInput("  pasted  ")
        compose.onNodeWithText("Sign in with cookie").performClick()
        // Advances the clock a second so the sign-in completes before the checks.
        compose.mainClock.advanceTimeBy(1000)
        compose.waitForIdle()
        assertEquals("pasted", SpotifySession.spDc(app))
        assertEquals(listOf(Routes.Home.route), host.routes())
    }

    @Test fun deezerFlowEnablesDeezerAndContinuesToNext() {
        host.start(Routes.Settings.route)
        compose.onNodeWithText("Deezer account").performClick()
        compose.onNodeWithText("Sign in to Deezer").performClick()
        compose.waitForIdle()
        // Signing in on the Deezer page with an arl cookie enables Deezer and stores that value.
        signInOnPage(compose, host.activity.window.decorView, SignInPages.deezer, "arl=deez")
        assertTrue(isDeezerEnabled(app))
        assertEquals("deez", getDeezerArl(app))
        // next = settings: the earlier Settings is replaced, so Back leaves it
        assertEquals(listOf(Routes.Settings.route), host.routes())
        // The Settings screen shown again reports the Deezer account as On.
        compose.onNodeWithText("On").assertExists()
    }

    @Test fun spotiflacVerifyListsAndRefreshesStatusesThenGoesOn() {
        host.start(Routes.Settings.route)
        compose.onNodeWithText("SpotiFLAC providers").performClick()
        // Statuses are listed on entry, before Refresh is pressed.
        compose.onNodeWithText("qobuz: up (local catalogue)").assertExists()
        compose.onNodeWithText("Refresh").performClick()
        compose.waitForIdle()
        // After Refresh the statuses include this provider.
        compose.onNodeWithText("tidal: up (local catalogue)").assertExists()
        compose.onNodeWithText("Refresh").assertExists() // refreshing is over
        compose.onNodeWithText("Continue").performClick()
        compose.waitForIdle()
        assertEquals(Routes.Settings.route, host.route()) // no next: back
        // Navigates with next set to the Home route, so Continue goes there instead of back.
        host.nav.navigate(Routes.SpotiflacVerify.route + "?next=" + Routes.Home.route)
        compose.onNodeWithText("Continue").performClick()
        compose.waitForIdle()
        assertEquals(Routes.Home.route, host.route())
    }
}
