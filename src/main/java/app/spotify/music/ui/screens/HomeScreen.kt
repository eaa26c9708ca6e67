/*
 * Builds Home as one scrolling column: a header with History and Settings buttons, up to ten
 * recently played songs, and the browse categories from HomeViewModel. Categories appear only
 * while the view model's flow holds a Response.Success. Tapping a recent song plays it through
 * playSongAt, and tapping a category opens the category route with the category's id and name.
 */
package app.spotify.music.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.api.Response
import app.spotify.music.data.preferences.getPlayedSongs
import app.spotify.music.ui.navigation.Routes
import app.spotify.music.ui.theme.appBackground
import app.spotify.music.ui.viewmodel.HomeViewModel

@Composable
fun HomeScreen(navController: NavController) {
    val model: HomeViewModel = hiltViewModel()
    val context = LocalContext.current
    // The safe cast turns any state other than Success into null, and orEmpty then gives an empty
    // list, so the header and recent songs are drawn before the categories arrive.
    val categories = (model.categories.collectAsState().value as? Response.Success)?.data.orEmpty()
    // Read each time Home is shown, so a song played meanwhile is listed.
    val recent = remember { getPlayedSongs(context).take(10) }
    LazyColumn(Modifier.fillMaxSize().background(appBackground)) {
        item {
            Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 40.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.nav_home), Modifier.weight(1f), Color.White, 24.sp, fontWeight = FontWeight.Bold)
                IconButton(onClick = { navController.navigate(Routes.History.route) }) {
                    Icon(Icons.Filled.History, stringResource(R.string.browse_history), tint = Color.White)
                }
                IconButton(onClick = { navController.navigate(Routes.Settings.route) }) {
                    Icon(Icons.Filled.Settings, stringResource(R.string.browse_settings), tint = Color.White)
                }
            }
        }
        // The "Recently played" header is skipped when no song has been played, but the categories
        // header is always shown.
        if (recent.isNotEmpty()) item { SearchSectionHeader(stringResource(R.string.browse_recently_played)) }
        itemsIndexed(recent) { index, song ->
            BrowseRow(song.coverUri, song.title, song.singer, explicit = song.explicit) {
                // playSongAt receives the trimmed list of at most ten songs and the tapped index,
                // not the full history; with 15 songs played, a tap on index 3 passes only the ten
                // newest.
                playSongAt(model.currentSongState, recent, index, context)
            }
        }
        item { SearchSectionHeader(stringResource(R.string.browse_categories)) }
        items(categories) { category ->
            BrowseRow(category.coverUri, category.name, "") {
                // The id and the name are URI-encoded so characters such as '/' or '&' cannot
                // split the route; for example, the name "Rock & Roll" becomes "Rock%20%26%20Roll"
                // in the title argument.
                navController.navigate("${Routes.Category.route}/${Uri.encode(category.id)}?title=${Uri.encode(category.name)}")
            }
        }
        // Leaves 160dp of empty space after the last category.
        item { Spacer(Modifier.height(160.dp)) }
    }
}
