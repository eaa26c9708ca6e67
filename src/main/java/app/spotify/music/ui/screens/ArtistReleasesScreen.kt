/*
 * Lists every release of an artist found by name, as rows built by ArtistOverviewAlbumItem. The
 * view model is loaded with the name and an empty id, and the collected Response is reduced to its
 * releases. The list stays empty until a Success arrives, and the loader shows during Loading.
 */
package app.spotify.music.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import app.spotify.music.data.api.Response
import app.spotify.music.ui.components.Loader
import app.spotify.music.ui.theme.appBackground
import app.spotify.music.ui.viewmodel.ArtistViewModel

/** All releases of the artist named [artistName]; each opens its album. */
@Suppress("UNCHECKED_CAST")
@Composable
fun ArtistReleasesScreen(navController: NavController, artistName: String) {
    val model: ArtistViewModel = hiltViewModel()
    // Only the name identifies the artist on this route.
    LaunchedEffect(artistName) { model.load(artistName, "") }
    val content = model.artist.collectAsState().value
    val albums = (content as? Response.Success)?.data?.releases.orEmpty()
    Scaffold(topBar = { BrowseTopBar(artistName, navController) }, containerColor = appBackground) { padding ->
        if (content is Response.Loading) Loader()
        LazyColumn(Modifier.padding(padding)) {
            // Keys are the plain positions, which stay unique because this list has no other
            // indexed section.
            items(
                albums.size,
                ArtistOverviewAlbumKey({ index, _ -> index }, albums),
                ArtistOverviewAlbumContentType(albums),
                ArtistOverviewAlbumItem(albums, navController, artistName) as @Composable LazyItemScope.(Int) -> Unit
            )
            // Room below the last release.
            item { Spacer(Modifier.height(160.dp)) }
        }
    }
}
