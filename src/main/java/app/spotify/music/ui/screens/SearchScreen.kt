/*
 * Search screen that reads the query and results from SearchViewModel flows; typing and clearing
 * both go through model.search. Songs, albums and artists are flattened into one list of rows.
 * Podcasts and episodes follow, each under its own header when not empty. Tapping a song or
 * episode goes through playSongAt, which makes that whole section the queue and starts the tapped
 * item; tapping an album, artist or show navigates to its screen. The row and top bar helpers
 * below are also used by other browse screens.
 */
package app.spotify.music.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.api.Response
import app.spotify.music.data.entity.SearchResults
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.di.CurrentSongState
import app.spotify.music.di.SongPlayer
import app.spotify.music.ui.components.ExplicitBadge
import app.spotify.music.ui.navigation.Routes
import app.spotify.music.ui.navigation.albumRoute
import app.spotify.music.ui.theme.appBackground
import app.spotify.music.ui.viewmodel.SearchViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

/**
 * stickyHeader below needs the foundation opt-in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SearchScreen(navController: NavController, searchFocusTrigger: Int) {
    val model: SearchViewModel = hiltViewModel()
    val context = LocalContext.current
    val query = model.query.collectAsState().value
    val content = model.results.collectAsState().value
    // Loading and Error both fall back to empty SearchResults, so no rows show until a success
    // arrives.
    val results = (content as? Response.Success)?.data ?: SearchResults()
    // Songs come first, so a song row's index is also its index in results.songs.
    val rows = remember(results) {
        // For example, with 3 songs and 2 albums, rows 0 to 2 are songs and rows 3 and 4 are
        // albums; song row 1 plays results.songs[1].
        results.songs.map { SearchRow.Song(it) } + results.albums.map { SearchRow.Album(it) } + results.artists.map { SearchRow.Artist(it) }
    }
    val focusRequester = remember { FocusRequester() }
    // The field takes focus when the trigger changes (Search tab tapped again), not when the screen first shows.
    val firstTrigger = remember { searchFocusTrigger }
    // On the first run the trigger equals firstTrigger, so nothing happens. When the Search tab is
    // tapped again and the trigger goes, for example, from 3 to 4, the field is focused.
    LaunchedEffect(searchFocusTrigger) {
        if (searchFocusTrigger != firstTrigger) focusRequester.requestFocus()
    }
    LazyColumn(Modifier.fillMaxSize().background(appBackground)) {
        item(content = ComposableSingletonsSearchScreen.topBarItem)
        // Sticky, so the field stays composed (and focusable) however far the results are scrolled.
        stickyHeader {
            // Clearing goes through search("") as well, so the view model sees every change to the
            // query. The clear icon appears only while the query is non-empty.
            TextField(
                value = query,
                onValueChange = model::search,
                singleLine = true,
                placeholder = { Text(stringResource(R.string.search)) },
                trailingIcon = {
                    if (query.isNotEmpty()) IconButton(onClick = { model.search("") }) {
                        Icon(Icons.Filled.Close, stringResource(R.string.search_clear))
                    }
                },
                modifier = Modifier.fillMaxWidth().background(appBackground)
                    .padding(horizontal = 16.dp, vertical = 8.dp).focusRequester(focusRequester)
            )
        }
        // Shown only when all five sections are empty. An error wins over everything else, then
        // the hint for a blank query, then "no matches" on success. While loading with a non-blank
        // query, the box stays empty.
        if (rows.isEmpty() && results.podcasts.isEmpty() && results.episodes.isEmpty()) {
            item {
                Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    when {
                        content is Response.Error -> Text(content.message, color = Color.Gray)
                        query.isBlank() -> ComposableSingletonsSearchScreen.searchHint()
                        content is Response.Success -> Text(stringResource(R.string.search_no_matches, query), color = Color.Gray)
                    }
                }
            }
        }
        // The index is the position in rows. It is used for songs only, where it matches
        // results.songs.
        itemsIndexed(rows) { index, row ->
            when (row) {
                is SearchRow.Song -> BrowseRow(row.song.coverUri, row.song.title, row.song.singer, explicit = row.song.explicit) {
                    // Every song in the results becomes the queue, not just the tapped one.
                    playSongAt(model.currentSongState, results.songs, index, context)
                }
                is SearchRow.Album -> BrowseRow(row.album.coverUri, row.album.name, row.album.artists) {
                    // Albums are opened by name and artists, not by an id.
                    navController.navigate(albumRoute(row.album.name, row.album.artists))
                }
                is SearchRow.Artist -> BrowseRow(row.artist.coverUri, row.artist.name, stringResource(R.string.library_artist_type),
                    round = true, onClick = NavigateToArtistAction(navController, row.artist))
            }
        }
        // The podcast header is added only when there are podcasts; the itemsIndexed below adds
        // nothing for an empty list.
        if (results.podcasts.isNotEmpty()) item(content = ComposableSingletonsSearchScreen.podcastsHeaderItem)
        itemsIndexed(results.podcasts) { _, show ->
            BrowseRow(show.coverUri, show.name, show.publisher) {
                // The id and name are URI-encoded, so slashes or question marks in them cannot
                // break the route.
                navController.navigate("${Routes.Show.route}/${Uri.encode(show.id)}?name=${Uri.encode(show.name)}")
            }
        }
        if (results.episodes.isNotEmpty()) item(content = ComposableSingletonsSearchScreen.episodesHeaderItem)
        // Episodes are queued as their own list, separate from the songs, and indexed within
        // results.episodes.
        itemsIndexed(results.episodes) { index, episode ->
            BrowseRow(episode.coverUri, episode.title, episode.singer) {
                playSongAt(model.currentSongState, results.episodes, index, context)
            }
        }
        // Closing item at the foot of the list.
        item(content = ComposableSingletonsSearchScreen.bottomSpacerItem)
    }
}

@Composable
fun SearchTopBar() {
    // The 40 dp top padding keeps the title clear of the status bar.
    Text(
        stringResource(R.string.search),
        color = Color.White,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(start = 16.dp, top = 40.dp, bottom = 8.dp)
    )
}

@Composable
fun SearchSectionHeader(title: String) {
    // Header above the podcast and episode sections.
    Text(
        title,
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(start = 16.dp, top = 20.dp, bottom = 8.dp)
    )
}

/** One tappable row of the browse screens: cover, title and a grey second line. */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
internal fun BrowseRow(
    cover: String,
    title: String,
    subtitle: String,
    round: Boolean = false,
    explicit: Boolean = false,
    titleColor: Color = Color.White,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the padded margin responds to taps too.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The cover is cropped into a 52 dp square, circular when round is set and with slightly
        // rounded corners otherwise.
        GlideImage(
            model = cover,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            failure = placeholder(R.drawable.placeholder),
            modifier = Modifier.size(52.dp).clip(if (round) CircleShape else RoundedCornerShape(4.dp))
        )
        Column(Modifier.padding(start = 12.dp)) {
            Text(title, color = titleColor, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                // When explicit is set, the badge sits before the subtitle on the same line.
                if (explicit) ExplicitBadge()
                Text(subtitle, color = Color.Gray, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** Back arrow and title, for the browse screens opened from another one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BrowseTopBar(title: String, navController: NavController) {
    // The transparent container lets the screen's own background show behind the bar.
    TopAppBar(
        title = { Text(title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = {
            IconButton(onClick = { navController.navigateUp() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.action_back), tint = Color.White)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
    )
}

/** The songs become the queue and songs[index] plays, as the current song of [album]. */
internal fun playSongAt(state: CurrentSongState, songs: List<SongsModel>, index: Int, context: Context, album: String = songs[index].album) {
    // index must lie within songs. The default album argument already reads songs[index] before
    // the body runs, so an out-of-range index throws before anything changes. The queue is
    // replaced before the song state is set and playback starts.
    val song = songs[index]
    state.updateQueue(songs)
    state.updateSongState(song.coverUri, song.title, song.singer, true, song.id, index, album)
    SongPlayer.playSong(song.url, context, "song/${song.id}")
}
