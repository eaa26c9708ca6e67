/*
 * Shows the played-song history in the shared LibrarySongList under the history title.
 */
package app.spotify.music.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.preferences.getPlayedSongs

@Composable
fun HistoryScreen(navController: NavController) {
    val context = LocalContext.current
    // The songs the player recorded as played, newest first.
    val songs = remember { getPlayedSongs(context) }
    // The unkeyed remember reads the history once per entry into composition, so the list stays
    // fixed while the screen is shown.
    LibrarySongList(stringResource(R.string.library_history_title), songs, navController)
}
