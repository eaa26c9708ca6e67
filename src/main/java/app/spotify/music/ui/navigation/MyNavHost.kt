/*
 * Builds the app's navigation graph and restores the last saved playback once on first
 * composition. MyNavHost picks the start route based on whether a saved Spotify cookie exists. A
 * one-shot effect then reads the saved song, position and queue from preferences and pushes them
 * into the shared PlayerViewModel and SongPlayer, starting playback only when auto-play is on.
 * Every destination gets the same NavHostController, and routes with path or query placeholders
 * read their values from the back stack entry before calling their screen. The order of the
 * restore steps matters: queue before song state, and restore point before playSong.
 */
package app.spotify.music.ui.navigation

import android.util.Log
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.navArgument
import app.spotify.music.data.api.SpotifySession
import app.spotify.music.data.preferences.isAutoPlayEnabled
import app.spotify.music.data.preferences.loadLastPlayback
import app.spotify.music.data.preferences.loadLastQueue
import app.spotify.music.di.SongPlayer
import app.spotify.music.ui.screens.AlbumScreen
import app.spotify.music.ui.screens.ArtistReleasesScreen
import app.spotify.music.ui.screens.ArtistScreen
import app.spotify.music.ui.screens.CategoryScreen
import app.spotify.music.ui.screens.DeezerIntroScreen
import app.spotify.music.ui.screens.DeezerLoginScreen
import app.spotify.music.ui.screens.DownloadsScreen
import app.spotify.music.ui.screens.HistoryScreen
import app.spotify.music.ui.screens.HomeScreen
import app.spotify.music.ui.screens.LibraryScreen
import app.spotify.music.ui.screens.LikedSongsScreen
import app.spotify.music.ui.screens.LocalFilesScreen
import app.spotify.music.ui.screens.PlayerScreen
import app.spotify.music.ui.screens.PlaylistScreen
import app.spotify.music.ui.screens.QueueScreen
import app.spotify.music.ui.screens.SearchScreen
import app.spotify.music.ui.screens.SettingsScreen
import app.spotify.music.ui.screens.ShowScreen
import app.spotify.music.ui.screens.SpotiflacVerifyScreen
import app.spotify.music.ui.screens.SpotifyLoginScreen
import app.spotify.music.ui.screens.SpotifyLoginScreenCustom
import app.spotify.music.ui.screens.SpotifyLoginScreenOld
import app.spotify.music.ui.viewmodel.PlayerViewModel

/**
 * searchFocusTrigger is passed unchanged to SearchScreen, and no other destination reads it.
 */
@Composable
fun MyNavHost(navHostController: NavHostController, searchFocusTrigger: Int = 0) {

    // The view model comes from the ViewModelStoreOwner around this composable, not from a back
    // stack entry, so its state outlives this composition; the restore check below relies on that.
    val playerViewModel: PlayerViewModel = hiltViewModel()
    // This sits in the composable body, so it logs the current title on every recomposition of
    // MyNavHost, not just once.
    Log.d("player", playerViewModel.currentSongTitle.value)

    // ── Restore last played song & player state (cold start only) ─────────────
    // Runs once when the composable first enters the composition. Checking
    // currentSongTitle distinguishes a fresh process start (empty) from an
    // orientation change (already populated) so we never overwrite a live session.
    val context = androidx.compose.ui.platform.LocalContext.current
    // Start at Login only if there is no Spotify cookie saved.
    val startDestination = if (SpotifySession.spDc(context).isBlank()) Routes.Login.route else Routes.Home.route

    // Keyed on Unit, so recomposition does not restart it; if MyNavHost leaves the composition,
    // the coroutine is cancelled, even during the delay.
    LaunchedEffect(Unit) {
        // Short delay before reading the saved playback state.
        kotlinx.coroutines.delay(150)

        if (playerViewModel.currentSongTitle.value.isBlank()) {
            // The saved value destructures into the song and its position in seconds; a null
            // result skips the whole restore and leaves the player empty.
            loadLastPlayback(context)?.let { (song, posSec) ->
                // Prefer the saved queue so the user can skip back/forward.
                // Falls back to a single-song queue if no queue was saved.
                val savedQueue = loadLastQueue(context)
                // Example: if no queue was saved, restoredQueue becomes [song] and the index below
                // is 0.
                val restoredQueue = savedQueue.ifEmpty { listOf(song) }
                // indexOfFirst returns -1 when the song is not in the saved queue, and that is
                // clamped to 0. With queue [a, b, c], song b gives 1 and song d gives 0.
                val songIndex = restoredQueue.indexOfFirst { it.id == song.id }.coerceAtLeast(0)

                // Restore queue first so skip-next/prev work immediately
                playerViewModel.updateQueue(restoredQueue)

                // Restore UI state without auto-playing first.
                playerViewModel.updateSongState(
                    coverUri      = song.coverUri,
                    songTitle     = song.title,
                    currentArtist = song.singer,
                    shouldPlay    = false,
                    songId        = song.id,
                    songIndex     = songIndex,
                    album         = song.album
                )
                // Register the seek point for the next playSong() call.
                SongPlayer.setRestorePoint(song.url, posSec)

                // Auto-play only if the user has enabled that setting.
                if (isAutoPlayEnabled(context)) {
                    // This repeats the restore with shouldPlay set to true. Every field must
                    // match the call above, or the UI would switch to a different song when
                    // auto-play starts.
                    playerViewModel.updateSongState(
                        coverUri      = song.coverUri,
                        songTitle     = song.title,
                        currentArtist = song.singer,
                        shouldPlay    = true,
                        songId        = song.id,
                        songIndex     = songIndex,
                        album         = song.album
                    )
                    // The third argument is "song/" followed by the song id. When auto-play is off
                    // this call never happens, and the registered restore point waits for
                    // whichever playSong call comes next.
                    SongPlayer.playSong(song.url, context, "song/${song.id}")
                }
            }
        }
    }

    // A route built by a caller must match one of the patterns below, including its placeholders,
    // or navigation finds no destination for it.
    NavHost(
        navController = navHostController,
        startDestination = startDestination,
        // Short 150 ms crossfade for every destination in the NavHost.
        enterTransition       = { fadeIn(animationSpec = tween(150)) },
        exitTransition        = { fadeOut(animationSpec = tween(150)) },
        popEnterTransition    = { fadeIn(animationSpec = tween(150)) },
        popExitTransition     = { fadeOut(animationSpec = tween(150)) },
        ) {
        // This is the start destination when SpotifySession.spDc returns a blank value.
        composable(Routes.Login.route) {
            SpotifyLoginScreen(navHostController)
        }

        composable(Routes.LoginOld.route) {
            SpotifyLoginScreenOld(navHostController)
        }

        composable(Routes.LoginCustom.route) {
            SpotifyLoginScreenCustom(navHostController)
        }

        // This is the start destination once a non-blank spDc is saved.
        composable(Routes.Home.route) {
            HomeScreen(navHostController)
        }

        composable(Routes.Search.route) {
            // This is the only destination that receives searchFocusTrigger.
            SearchScreen(navHostController, searchFocusTrigger)
        }

        composable(Routes.Library.route) {
            LibraryScreen(navHostController)
        }
        // Player is a dialog destination, so it draws over the current screen instead of replacing
        // it. Back press and outside clicks do not dismiss it, so closing it depends on navigation
        // started from PlayerScreen. It is not limited to the platform default width and may draw
        // behind the system bars.
        dialog(Routes.Player.route, dialogProperties = androidx.compose.ui.window.DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )) {
            // PlayerScreen gets the same controller as every other destination.
            PlayerScreen(navHostController)
        }

        composable(Routes.Queue.route) {
            QueueScreen(navHostController)
        }

        composable(Routes.Liked.route) {
            LikedSongsScreen(navHostController)
        }

        composable(Routes.Downloads.route) {
            DownloadsScreen(navHostController)
        }

        composable(Routes.Settings.route) {
            SettingsScreen(navHostController)
        }

        composable(Routes.History.route) {
            HistoryScreen(navHostController)
        }

        composable(Routes.LocalFiles.route) {
            LocalFilesScreen(navHostController)
        }

        // ── Deezer sign-in routes ────────────────────────────────────────────
        composable(Routes.DeezerIntro.route) {
            // This route takes no arguments.
            DeezerIntroScreen(navHostController)
        }

        // DeezerLoginScreen: accepts an optional continuation route.
        composable(
            route = Routes.DeezerLogin.route + "?next={next}",
            arguments = listOf(navArgument("next") { defaultValue = "" }),
        ) { backStack ->
            val next = backStack.arguments?.getString("next") ?: ""
            // A caller that appends ?next=X passes X; without the query, next is the declared
            // default, an empty string. The ?: "" only applies when arguments itself is null.
            DeezerLoginScreen(navHostController, next = next)
        }

        // SpotiFLAC provider verify screen.
        composable(
            route = Routes.SpotiflacVerify.route + "?next={next}",
            arguments = listOf(navArgument("next") { defaultValue = "" }),
        ) { backStack ->
            val next = backStack.arguments?.getString("next") ?: ""
            // next is handled the same way as on the Deezer login route: the query value when one
            // is given, otherwise an empty string.
            SpotiflacVerifyScreen(navHostController, next = next)
        }

        composable(
            route = Routes.Category.route + "/{genre}?title={title}",
            arguments = listOf(
                navArgument("title") { defaultValue = "" }
            )
        ) { backStackEntry ->
            val genre = backStackEntry.arguments?.getString("genre") ?: ""
            // genre is a required path segment, and title is an optional query. Example: a route
            // ending in /rock with no title query gives genre "rock", and ifBlank below turns the
            // blank title into "rock".
            val title = backStackEntry.arguments?.getString("title") ?: ""
            CategoryScreen(
                navController = navHostController,
                genre = genre,
                title = title.ifBlank { genre }
            )
        }

        composable(
            route = Routes.Album.route + "/{albumName}?artist={artist}",
            arguments = listOf(
                navArgument("artist") { defaultValue = "" }
            )
        ) { backStackEntry ->
            val albumName = backStackEntry.arguments?.getString("albumName")
            // albumName comes from the path, and artist comes from the optional query, defaulting
            // to an empty string.
            val artist  = backStackEntry.arguments?.getString("artist") ?: ""
            // AlbumScreen is drawn only when albumName is non-null; otherwise this destination
            // renders nothing.
            albumName?.let {
                AlbumScreen(
                    navController = navHostController,
                    albumName     = it,
                    artistName    = artist,
                )
            }
        }

        composable(
            route = Routes.Playlist.route + "/{pId}?name={name}",
            arguments = listOf(
                navArgument("name") { defaultValue = "" }
            )
        ) { backStackEntry ->
            val pId = backStackEntry.arguments?.getString("pId")
            // pId comes from the path, and name is an optional query that defaults to an empty
            // string, so a playlist can open before its name is known.
            val name = backStackEntry.arguments?.getString("name") ?: ""
            // PlaylistScreen is composed only with a non-null pId.
            pId?.let {
                PlaylistScreen(
                    navController = navHostController,
                    playlistId = it,
                    playlistName = name
                )
            }
        }

        composable(
            route = Routes.Show.route + "/{sId}?name={name}",
            arguments = listOf(
                navArgument("name") { defaultValue = "" }
            )
        ) { backStackEntry ->
            val sId = backStackEntry.arguments?.getString("sId")
            // sId is a path segment, and name is an optional query that defaults to an empty
            // string.
            val name = backStackEntry.arguments?.getString("name") ?: ""
            // A null sId leaves this destination empty; otherwise ShowScreen gets the id and the
            // possibly empty name.
            sId?.let {
                ShowScreen(
                    navController = navHostController,
                    showId = it,
                    showName = name
                )
            }
        }

        // Artist releases screen.
        composable(Routes.ArtistReleases.route + "/{artistName}") { backStackEntry ->
            val artistName = backStackEntry.arguments?.getString("artistName")
            // This route has no query arguments, so artistName comes only from the path segment.
            artistName?.let { ArtistReleasesScreen(navHostController, it) }
        }

        // The path carries the artist name and the query carries the id, so callers must build the
        // route as name followed by ?id=.
        composable(
            route = Routes.Artist.route + "/{artistName}?id={artistId}",
            arguments = listOf(
                navArgument("artistId") { defaultValue = "" }
            )
        ) { backStackEntry ->
            val artistName = backStackEntry.arguments?.getString("artistName")
            val artistId = backStackEntry.arguments?.getString("artistId") ?: ""
            // With a null artistName this destination stays empty. artistId defaults to an empty
            // string when the query is omitted.
            artistName?.let {
                // The artist name and the possibly empty id are passed separately, and
                // ArtistScreen decides how to use each one.
                ArtistScreen(
                    navController = navHostController,
                    artistName = it,
                    artistId = artistId
                )
            }
        }

    }
}
