/*
 * Shows the user's library from LibraryViewModel as either a list or a three-column grid, switched
 * by an icon. Two lifecycle observers call loadLibrary and loadTiles on every ON_RESUME, and the
 * collected entries and artists flows then recompose the screen. Both layouts show library entries
 * first and artists after. Clicks go through action objects that are remembered and built from the
 * entry or artist data and the NavController.
 */
package app.spotify.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.entity.ArtistsModel
import app.spotify.music.data.entity.LibraryEntry
import app.spotify.music.ui.navigation.Routes
import app.spotify.music.ui.theme.appBackground
import app.spotify.music.ui.viewmodel.LibraryViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

@Composable
fun LibraryScreen(navController: NavController) {
    val model: LibraryViewModel = hiltViewModel()
    val entries = model.entries.collectAsState().value
    val artists = model.artists.collectAsState().value
    // rememberSaveable stores the flag in saved instance state, so the chosen layout survives
    // configuration changes and process recreation.
    var grid by rememberSaveable { mutableStateOf(false) }

    // The library and the Liked Songs / Downloaded tiles are reloaded each time the screen resumes
    // (first show, return from another screen).
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the lifecycle owner, so a new owner runs this effect's disposal and
    // registers a fresh observer.
    DisposableEffect(lifecycleOwner) {
        // An observer added to a lifecycle that is already resumed still receives the events up to
        // ON_RESUME, so loadLibrary runs on first show as well as on each return.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) model.loadLibrary()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LibraryScreenOnDispose(lifecycleOwner, observer)
    }
    // A second observer, with its own registration and disposal, does the same for loadTiles.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) model.loadTiles()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }

    Column(modifier = Modifier.fillMaxSize().background(appBackground)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            Text(
                text = stringResource(R.string.nav_library),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            // Opens the local files screen, which requests audio permission there if it is not yet
            // granted.
            Icon(
                imageVector = Icons.Default.PhoneAndroid,
                contentDescription = stringResource(R.string.library_local_files),
                modifier = Modifier.size(24.dp).clickable { navController.navigate(Routes.LocalFiles.route) },
                tint = Color.White
            )
            // The icon shows the layout that a tap switches to: the list icon while the grid is
            // shown, and the grid icon while the list is shown.
            Icon(
                imageVector = if (grid) Icons.AutoMirrored.Filled.List else Icons.Default.GridView,
                contentDescription = stringResource(R.string.library_switch_layout),
                modifier = Modifier.size(24.dp).clickable { grid = !grid },
                tint = Color.White
            )
        }
        if (grid) {
            LibraryGrid(entries, artists, navController)
        } else {
            LibraryList(entries, artists, navController)
        }
    }
}

// List layout: one LibraryListItem row per entry, then one ArtistListItemContent row per artist.
@Composable
private fun LibraryList(entries: List<LibraryEntry>, artists: List<ArtistsModel>, navController: NavController) {
    // Keyed on artists and navController, so the artist row content object is rebuilt only when
    // either of them changes.
    val artistItem = remember(artists, navController) { ArtistListItemContent(artists, navController) }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Each entry's key is "entry:" plus its spotifyId, so spotifyId must be unique among
        // entries because LazyColumn needs distinct keys. The cast in the key lambda holds because
        // the lookup reads only from entries.
        items(
            entries.size,
            LibraryListKeyLookup({ "entry:" + (it as LibraryEntry).spotifyId }, entries),
            LibraryListContentTypeLookup(LibraryListDefaultContentType, entries)
        ) { i -> LibraryListItem(entries[i], navController) }
        // Artist keys use the "artist:" prefix, so an entry and an artist with the same id still
        // get different keys, for example "entry:42" and "artist:42".
        items(
            artists.size,
            ArtistListKeyLookup({ "artist:" + (it as ArtistsModel).id }, artists),
            ArtistListContentTypeLookup(ArtistListDefaultContentType, artists)
        ) { i -> artistItem.invoke(this, i) }
        // Trailing 100dp spacer after all entries and artists.
        item { Spacer(modifier = Modifier.height(100.dp)) }
    }
}

// Grid layout: three cells a line, entries first, then the artists in round cells.
@Composable
private fun LibraryGrid(entries: List<LibraryEntry>, artists: List<ArtistsModel>, navController: NavController) {
    // Remembered like the list's artist content, and rebuilt only when the artists or the
    // NavController change.
    val artistCell = remember(artists, navController) { ArtistGridItemContent(artists, navController) }
    // The three fixed columns share the width left after the 12dp side padding and two 12dp gaps;
    // on a 360dp-wide screen each cell is (360 - 24 - 24) / 3 = 104dp.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Every entry spans one cell, and entries use the same "entry:" key as the list layout.
        items(
            count = entries.size,
            key = LibraryGridKeyLookup({ "entry:" + (it as LibraryEntry).spotifyId }, entries),
            span = LibraryGridSpanLookup({ GridItemSpan(1) }, entries),
            contentType = LibraryGridContentTypeLookup(LibraryGridDefaultContentType, entries)
        ) { i -> LibraryGridEntry(entries[i], navController) }
        // Artists span one cell each but get no key, so their cells are identified by position.
        items(
            count = artists.size,
            span = LibraryGridItemSpanLookup({ _, _ -> GridItemSpan(1) }, artists),
        ) { i -> artistCell.invoke(this, i) }
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun LibraryGridEntry(entry: LibraryEntry, navController: NavController) {
    // Keyed on entry and navController, so clickable keeps the same action object while both stay
    // the same.
    val onClick = remember(entry, navController) { LibraryEntryClickAction(entry, navController) }
    Column(modifier = Modifier.clickable(onClick = onClick)) {
        // fillMaxWidth together with aspectRatio(1f) makes the cover a square as wide as its grid
        // cell.
        GlideImage(
            model = entry.coverUri,
            contentDescription = "",
            modifier = Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(6.dp)),
            contentScale = ContentScale.Crop,
            loading = placeholder(R.drawable.placeholder),
            failure = placeholder(R.drawable.placeholder)
        )
        Spacer(modifier = Modifier.height(6.dp))
        // The name and the subtitle below are each held to one ellipsized line, so cells in a row
        // keep the same height.
        Text(
            text = entry.name,
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = entry.subtitle,
            color = Color.Gray,
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
