/*
 * Builds the artist overview in one lazy list fed by the view model's collected Response. It shows
 * up to five popular tracks, up to four releases, and a link to the full releases page.
 * ArtistOverviewTrackItem gets both the popular slice and the full track list, and playTrackAt
 * queues a whole list and plays one index. PopularTrackRow and ReleaseRow let the item classes
 * call the composable row lambdas with an explicit Composer and changed bits, by casting through
 * lowered.
 */
package app.spotify.music.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.api.Response
import app.spotify.music.data.entity.AlbumsModel
import app.spotify.music.data.entity.ArtistTrackUi
import app.spotify.music.ui.components.Loader
import app.spotify.music.ui.navigation.Routes
import app.spotify.music.ui.theme.appBackground
import app.spotify.music.ui.theme.appPalette
import app.spotify.music.ui.viewmodel.ArtistViewModel

@Suppress("UNCHECKED_CAST")
@Composable
fun ArtistScreen(navController: NavController, artistName: String, artistId: String) {
    val artistViewModel: ArtistViewModel = hiltViewModel()
    val context = LocalContext.current
    // Keyed on name and id, so a change to either starts a new load.
    LaunchedEffect(artistName, artistId) { artistViewModel.load(artistName, artistId) }
    val content = artistViewModel.artist.collectAsState().value
    // Before a Success, tracks and releases are empty lists, so both sections render nothing.
    val tracks = (content as? Response.Success)?.data?.topTracks.orEmpty()
    // The overview lists the first few; all tracks form the queue, all releases are one tap away.
    val popular = tracks.take(5)
    // Cut to four here; ArtistReleasesScreen shows them all.
    val albums = (content as? Response.Success)?.data?.releases.orEmpty().take(4)
    Scaffold(topBar = { BrowseTopBar(artistName, navController) }, containerColor = appBackground) { padding ->
        if (content is Response.Loading) Loader()
        LazyColumn(Modifier.padding(padding)) {
            // An Error shows its message as the first item; the sections stay empty because no
            // data arrived.
            if (content is Response.Error) item { Text(content.message, Modifier.padding(16.dp), Color.Gray) }
            if (popular.isNotEmpty()) item { SearchSectionHeader(stringResource(R.string.browse_popular)) }
            // popular is the first five of tracks, so an index into popular names the same track
            // in tracks, the list playTrackAt queues.
            items(
                popular.size,
                ArtistOverviewTrackKey({ index, _ -> "track$index" }, popular),
                ArtistOverviewTrackContentType(popular),
                ArtistOverviewTrackItem(popular, artistViewModel, tracks, context) as @Composable LazyItemScope.(Int) -> Unit
            )
            if (albums.isNotEmpty()) item { SearchSectionHeader(stringResource(R.string.browse_releases)) }
            // The "track" and "album" prefixes keep the two sections' position keys apart in the
            // one list. Plain indices would collide at 0, 1 and so on, and LazyColumn rejects
            // duplicate keys.
            items(
                albums.size,
                ArtistOverviewAlbumKey({ index, _ -> "album$index" }, albums),
                ArtistOverviewAlbumContentType(albums),
                ArtistOverviewAlbumItem(albums, navController, artistName) as @Composable LazyItemScope.(Int) -> Unit
            )
            // The link appears only after a Success. Its route carries just the encoded name, so
            // the releases page finds the artist by name.
            if (content is Response.Success) item {
                Text(
                    stringResource(R.string.browse_show_all_releases),
                    Modifier.clickable { navController.navigate("${Routes.ArtistReleases.route}/${Uri.encode(artistName)}") }
                        .padding(16.dp),
                    Color.White,
                    fontWeight = FontWeight.Bold
                )
            }
            // Trailing 160dp of space after the last item.
            item { Spacer(Modifier.height(160.dp)) }
        }
    }
}

/** The artist's tracks become the queue and tracks[index] plays. */
internal fun playTrackAt(tracks: List<ArtistTrackUi>, artistViewModel: ArtistViewModel, context: Context, index: Int) =
    playSongAt(artistViewModel.currentSongState, tracks.map { it.song }, index, context)

// ArtistOverviewTrackItem and ArtistOverviewAlbumItem are compiler output: they call their rows with an
// explicit Composer and changed bits. These two take that form and run the composable rows below.
internal fun PopularTrackRow(track: ArtistTrackUi, index: Int, artistViewModel: ArtistViewModel, onPlay: () -> Unit, composer: Composer, changed: Int) =
    popularTrackRow.lowered<(ArtistTrackUi, Int, ArtistViewModel, () -> Unit, Composer, Int) -> Unit>()(track, index, artistViewModel, onPlay, composer, changed)

/**
 * Passes the caller's composer and changed bits straight through to releaseRow in its
 * Composer-taking form.
 */
internal fun ReleaseRow(album: AlbumsModel, onClick: () -> Unit, composer: Composer, changed: Int) =
    releaseRow.lowered<(AlbumsModel, () -> Unit, Composer, Int) -> Unit>()(album, onClick, composer, changed)

/** A composable lambda as the compiler sees it (Composer and changed bits last); no arity check on the way. */
@Suppress("UNCHECKED_CAST")
private fun <T> Any.lowered(): T = this as T

/** Number, cover and title of a popular track; the current song's title is in the accent colour. */
private val popularTrackRow: @Composable (ArtistTrackUi, Int, ArtistViewModel, () -> Unit) -> Unit = { track, index, artistViewModel, onPlay ->
    val current = artistViewModel.currentSongState.currentSongId.value == track.song.id
    Row(Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        // Positions are shown from 1; the fixed 20dp width keeps titles aligned across rows.
        Text("${index + 1}", Modifier.width(20.dp), Color.Gray)
        // Tapping the row runs onPlay, which the item passes in.
        BrowseRow(track.song.coverUri, track.song.title, track.song.singer, explicit = track.song.explicit,
            titleColor = if (current) appPalette else Color.White, onClick = onPlay)
    }
}

/**
 * A release's description fills the subtitle slot.
 */
private val releaseRow: @Composable (AlbumsModel, () -> Unit) -> Unit = { album, onClick ->
    BrowseRow(album.coverUri, album.name, album.description, onClick = onClick)
}
