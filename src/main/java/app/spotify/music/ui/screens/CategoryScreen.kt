/*
 * Shows the playlists of one browse category. The view model loads by genre, the screen collects
 * the Response, and each playlist row opens through openLibraryEntry. The title is used only in
 * the top bar.
 */
package app.spotify.music.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import app.spotify.music.data.api.Response
import app.spotify.music.ui.components.Loader
import app.spotify.music.ui.theme.appBackground
import app.spotify.music.ui.viewmodel.CategoryViewModel

@Composable
fun CategoryScreen(navController: NavController, genre: String, title: String) {
    val model: CategoryViewModel = hiltViewModel()
    // Keyed on genre alone, so a new title with the same genre does not reload.
    LaunchedEffect(genre) { model.load(genre) }
    val content = model.playlists.collectAsState().value
    Scaffold(topBar = { BrowseTopBar(title, navController) }, containerColor = appBackground) { padding ->
        if (content is Response.Loading) Loader()
        LazyColumn(Modifier.padding(padding)) {
            if (content is Response.Error) item { Text(content.message, Modifier.padding(16.dp), Color.Gray) }
            // Loading and Error give an empty list here, so only the loader or the error text
            // shows.
            items((content as? Response.Success)?.data.orEmpty()) { playlist ->
                BrowseRow(playlist.coverUri, playlist.name, playlist.subtitle) { openLibraryEntry(playlist, navController) }
            }
            // Leaves 160dp after the last playlist.
            item { Spacer(Modifier.height(160.dp)) }
        }
    }
}
