/*
 * Builds a playlist screen from two flows of PlaylistViewModel, the song list and the header,
 * loaded once per playlistId. A second view model, PlayerViewModel, supplies the play state for
 * the header's round button. Songs go through a remembered filter-then-sort step whose result is
 * the list shown. The search text, sort option and direction are state held only by this screen.
 * The header can download every song, which also saves them as an offline collection, and can
 * start the playlist from its first song or pause and resume it. A bottom sheet changes the sort.
 * A separate options sheet opens for whichever song is stored in menuSong.
 */
package app.spotify.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.api.Response
import app.spotify.music.data.entity.AlbumsModel
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.OfflineCollection
import app.spotify.music.data.preferences.OfflineCollectionsPref
import app.spotify.music.di.Palette
import app.spotify.music.di.SongPlayer
import app.spotify.music.ui.components.FastScrollbarForLazyList
import app.spotify.music.ui.components.Loader
import app.spotify.music.ui.components.Snackbar
import app.spotify.music.ui.components.SongOptionsSheet
import app.spotify.music.ui.theme.appBackground
import app.spotify.music.ui.theme.appPalette
import app.spotify.music.ui.viewmodel.PlayerViewModel
import app.spotify.music.ui.viewmodel.PlaylistViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

/**
 * A playlist (remote, local or offline): header coloured from the cover, then its songs, which
 * arrive page by page. Search, sort and the options sheet work as on Liked Songs.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalGlideComposeApi::class)
@Composable
fun PlaylistScreen(navController: NavController, playlistId: String, playlistName: String) {
    // Holds the songs, the header and currentSongId. The player view model below is read only for
    // isSongPlaying.
    val model: PlaylistViewModel = hiltViewModel()
    val playerModel: PlayerViewModel = hiltViewModel()
    val context = LocalContext.current
    // Keyed on playlistId, so load runs once per id and not on every recomposition.
    LaunchedEffect(playlistId) { model.load(playlistId) }
    val content = model.songs.collectAsState().value
    // Any non-success state, Loading or Error, yields an empty list. The download and play
    // controls and the search and sort rows all depend on this list being non-empty.
    val songs = (content as? Response.Success)?.data ?: emptyList()
    // Until the header arrives, the name from the route stands in.
    val playlist = (model.playlist.collectAsState().value as? Response.Success)?.data ?: AlbumsModel(name = playlistName)
    // Starts as the screen background, so the header gradient is flat until the extracted colour
    // arrives through the updater.
    val dominantColor = remember { mutableStateOf(appBackground) }
    LaunchedEffect(playlist.coverUri) {
        Palette().extractSecondColorFromCoverUrl(context, playlist.coverUri, dominantColorUpdater(dominantColor))
    }
    val searchQuery = remember { mutableStateOf("") }
    // DATE ascending is the playlist's own order, the starting state.
    val sortOption = remember { mutableStateOf(PlaylistSortOption.DATE) }
    val sortDescending = remember { mutableStateOf(false) }
    val showSortSheet = remember { mutableStateOf(false) }
    val menuSong = remember { mutableStateOf<SongsModel?>(null) }
    val snackbarVisible = remember { mutableStateOf(false) }
    // Keyed on the flag's value, so the effect restarts each time the flag flips and is cancelled
    // if it flips again first.
    LaunchedEffect(snackbarVisible.value) { hideSnackbarAfterDelay(snackbarVisible) }
    // Formatted with the size of the whole playlist, not the filtered list, since the download
    // covers every song.
    val downloadingText = stringResource(R.string.liked_songs_downloading, songs.size)
    // DATE keeps the playlist's own order (ascending) or reverses it; the others sort by text.
    val filteredSongs = remember(songs, searchQuery.value, sortOption.value, sortDescending.value) {
        // A blank query, including spaces only, keeps every song. Otherwise the match is
        // case-insensitive on title, singer or album; for example, "beat" matches a title "Beat
        // It" or an album "Beatles Hits".
        val q = searchQuery.value
        val filtered = if (q.isBlank()) songs else songs.filter {
            it.title.contains(q, true) || it.singer.contains(q, true) || it.album.contains(q, true)
        }
        // sortedBy is stable, so songs with equal keys stay in playlist order. Descending reverses
        // the whole sorted result; for example, TITLE descending lists Z before A, and DATE
        // descending lists the playlist back to front. The result is a new list each time a key
        // changes.
        val sorted = when (sortOption.value) {
            PlaylistSortOption.DATE -> filtered
            PlaylistSortOption.TITLE -> filtered.sortedBy { it.title.lowercase() }
            PlaylistSortOption.ARTIST -> filtered.sortedBy { it.singer.lowercase() }
            PlaylistSortOption.ALBUM -> filtered.sortedBy { it.album.lowercase() }
        }
        (if (sortDescending.value) sorted.reversed() else sorted).toMutableList()
    }

    // Composed outside the Box, so the options sheet can show even while the list is loading.
    // Dismissing it clears menuSong.
    menuSong.value?.let { song ->
        SongOptionsSheet(song = song, navController = navController, context = context, onDismiss = { menuSong.value = null })
    }

    Box(Modifier.fillMaxSize().background(appBackground)) {
        // While loading, only the loader shows. The return skips the list, the scrollbar and the
        // sort sheet.
        if (content is Response.Loading) {
            Loader()
            return@Box
        }
        // Created only after loading ends, so the scroll position is not kept if the content goes
        // back to Loading.
        val listState = rememberLazyListState()
        LazyColumn(Modifier.fillMaxSize(), state = listState) {
            // The header is the first list item, so it scrolls away with the songs. Its gradient
            // runs from the cover colour down into the background.
            item {
                Column(
                    Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(dominantColor.value, appBackground)))
                        .padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 8.dp)
                ) {
                    // Tapping the back arrow gives no ripple, because indication is null.
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.action_back), tint = Color.White,
                        modifier = Modifier.clickable(remember { MutableInteractionSource() }, null) { navController.navigateUp() }
                    )
                    // Stays on the placeholder if the cover cannot be loaded; no loading
                    // placeholder is set.
                    GlideImage(
                        model = playlist.coverUri,
                        contentDescription = stringResource(R.string.album_cover),
                        modifier = Modifier.padding(vertical = 16.dp).size(220.dp).align(Alignment.CenterHorizontally),
                        contentScale = ContentScale.Crop,
                        failure = placeholder(R.drawable.placeholder)
                    )
                    Text(playlist.name, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    // The description line is left out entirely when blank, rather than leaving an
                    // empty gap.
                    if (playlist.description.isNotBlank()) {
                        Text(playlist.description, color = Color.Gray, fontSize = 12.sp, maxLines = 2)
                    }
                    Text(playlist.artists, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                    Row(Modifier.fillMaxWidth().height(60.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Computed once for each songs list; it reflects download state at that
                        // moment. An empty list is never shown as all downloaded.
                        val allDown = remember(songs) { mutableStateOf(songs.isNotEmpty() && SongPlayer.allDownloaded(songs, context)) }
                        Box(Modifier.weight(1f)) {
                            // While the snackbar is visible it takes the place of the download
                            // icon.
                            if (snackbarVisible.value) {
                                Snackbar(downloadingText)
                            } else if (songs.isNotEmpty()) {
                                Icon(
                                    if (allDown.value) Icons.Default.CheckCircle else ImageVector.vectorResource(R.drawable.ic_download),
                                    stringResource(R.string.liked_songs_download),
                                    Modifier.size(24.dp).clickable(remember { MutableInteractionSource() }, null) {
                                        // Once everything is downloaded, the icon shows a check
                                        // and a tap does nothing. The collection is saved with the
                                        // full song list before the downloads start.
                                        if (!allDown.value) {
                                            // Kept as an offline collection so the playlist opens without a session.
                                            OfflineCollectionsPref.saveCollection(context, OfflineCollection(playlistId, playlist.name, playlist.artists, playlist.coverUri, songs))
                                            SongPlayer.downloadAll(songs, context)
                                            snackbarVisible.value = true
                                        }
                                    },
                                    tint = if (allDown.value) appPalette else Color.White
                                )
                            }
                        }
                        if (songs.isNotEmpty()) {
                            // Checks the full playlist, not the filtered list, against the song
                            // currently playing.
                            val isPlayingThis = songs.any { it.id == model.currentSongId.value }
                            val isPlaying = playerModel.isSongPlaying.value
                            Box(
                                Modifier.size(52.dp).clip(RoundedCornerShape(100.dp)).background(appPalette)
                                    .clickable(remember { MutableInteractionSource() }, null) {
                                        // If the current song belongs to this playlist, the button
                                        // pauses or resumes. Otherwise it queues the playlist in
                                        // its own order and plays songs[0]; the filtered and
                                        // sorted order is not used. queuePlaySongAction returns an
                                        // action, which the trailing () runs at once.
                                        if (isPlayingThis) {
                                            SongPlayer.setPlaying(!isPlaying, context)
                                        } else {
                                            queuePlaySongAction(model, songs, songs[0], 0, playlist, context)()
                                        }
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                // The pause icon shows only when a song of this playlist is
                                // current and playing; a song from elsewhere shows play.
                                Icon(
                                    painterResource(if (isPlayingThis && isPlaying) R.drawable.ic_playing else R.drawable.play_svgrepo_com),
                                    stringResource(if (isPlayingThis && isPlaying) R.string.action_pause else R.string.action_play),
                                    Modifier.size(25.dp), tint = Color.Black
                                )
                            }
                        }
                    }
                }
            }
            // Search and sort controls appear only when there are songs, so an empty or failed
            // playlist shows neither.
            if (songs.isNotEmpty()) {
                item {
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp).clip(RoundedCornerShape(10.dp))
                            .background(Color.White).padding(horizontal = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(painterResource(R.drawable.ic_search_big), stringResource(R.string.search), Modifier.size(24.dp), tint = Color.Black)
                        // Each keystroke changes searchQuery, which is a key of filteredSongs, so
                        // the list refilters as the user types.
                        TextField(
                            value = searchQuery.value,
                            onValueChange = { searchQuery.value = it },
                            modifier = Modifier.weight(1f),
                            placeholder = { Text(stringResource(R.string.search), color = Color.Gray) },
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
                                focusedTextColor = Color.Black, unfocusedTextColor = Color.Black,
                                focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent
                            )
                        )
                        // The clear icon appears only when there is text; tapping it empties the
                        // query and restores the full list.
                        if (searchQuery.value.isNotEmpty()) {
                            Icon(
                                Icons.Default.Close, stringResource(R.string.search_clear), tint = Color.Black,
                                modifier = Modifier.clickable { searchQuery.value = "" }
                            )
                        }
                    }
                }
                // The chip shows the active option, with an arrow pointing down for descending and
                // up for ascending. Tapping it opens the sheet below.
                item {
                    Row(
                        Modifier.padding(horizontal = 20.dp, vertical = 4.dp).clip(RoundedCornerShape(50)).background(Color(0xFF2A2A30))
                            .clickable { showSortSheet.value = true }.padding(horizontal = 14.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(sortOption.value.label, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        Icon(
                            if (sortDescending.value) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowUp,
                            stringResource(R.string.sort_options), Modifier.size(16.dp), tint = Color.White
                        )
                    }
                }
            }
            if (content is Response.Error) {
                item { Text(content.message, Modifier.padding(20.dp), color = Color.Gray) }
            }
            // "No matches" appears only for a non-blank query. An empty playlist with no search
            // shows no message here.
            if (filteredSongs.isEmpty() && searchQuery.value.isNotBlank()) {
                item {
                    Text(
                        stringResource(R.string.search_no_matches, searchQuery.value),
                        Modifier.fillMaxWidth().padding(vertical = 40.dp), color = Color.White, fontSize = 15.sp
                    )
                }
            }
            // No keys: a playlist may hold the same song twice.
            items(filteredSongs.size, contentType = IndexedItemContentType(filteredSongs)) { index ->
                PlaylistScreenItemsIndexedContent(filteredSongs, model, playerModel, context, filteredSongs, playlist, menuSong)(this, index)
            }
            // Leaves 100 dp of extra scroll room below the last song.
            item { Spacer(Modifier.height(100.dp)) }
        }
        // Shares listState with the list, so the scrollbar follows and drives the same scroll
        // position, drawn over the right edge.
        FastScrollbarForLazyList(listState = listState, modifier = Modifier.align(Alignment.CenterEnd))
        if (showSortSheet.value) {
            // Dismissing the sheet without a choice leaves the sort unchanged.
            ModalBottomSheet(onDismissRequest = { showSortSheet.value = false }, containerColor = Color(0xFF1A1A1A)) {
                Column(Modifier.navigationBarsPadding()) {
                    Text(
                        stringResource(R.string.library_sort_by), Modifier.padding(16.dp),
                        color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold
                    )
                    HorizontalDivider(color = Color(0xFF2A2A2A))
                    // One row per sort option, in declaration order.
                    PlaylistSortOption.entries.forEach { option ->
                        val isSelected = option == sortOption.value
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                // The selected option flips its direction; another starts ascending.
                                if (isSelected) sortDescending.value = !sortDescending.value
                                else { sortOption.value = option; sortDescending.value = false }
                                // Every choice closes the sheet, including a tap that only flips
                                // the direction.
                                showSortSheet.value = false
                            }.padding(horizontal = 16.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The selected option is tinted in the accent colour and gets an arrow
                            // showing its current direction.
                            Text(option.label, Modifier.weight(1f), color = if (isSelected) appPalette else Color.White, fontSize = 15.sp)
                            if (isSelected) {
                                Icon(
                                    if (sortDescending.value) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowUp,
                                    null, Modifier.size(20.dp), tint = appPalette
                                )
                            }
                        }
                    }
                    // Bottom padding for the sheet.
                    Spacer(Modifier.width(12.dp).height(12.dp))
                }
            }
        }
    }
}
