/*
 * Shows the user's liked songs: a loader while the view model's Response is Loading, otherwise a
 * scrolling list with a header, a search field, a sort chip and one row per song. The loaded list
 * flows through a remembered filter-and-sort step into sortedSongs, which feeds the rows. The
 * query lives only in composition state. The sort option and direction are read from preferences
 * once and written back on every choice in the sort sheet. The header buttons act on the full
 * loaded list through SongPlayer, PlayerViewModel and LikedSongsViewModel. A selected song opens
 * an options sheet, and a snackbar flag swaps the header's button group for a short message.
 */
package app.spotify.music.ui.screens

import android.widget.Toast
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.api.Response
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.LikedSongsSortOption
import app.spotify.music.data.preferences.getLikedSongsSortOption
import app.spotify.music.data.preferences.isLikedSongsSortDescending
import app.spotify.music.data.preferences.isSongLiked
import app.spotify.music.data.preferences.setLikedSongsSortOption
import app.spotify.music.di.SongPlayer
import app.spotify.music.ui.components.FastScrollbarForLazyList
import app.spotify.music.ui.components.Loader
import app.spotify.music.ui.components.Snackbar
import app.spotify.music.ui.components.SongOptionsSheet
import app.spotify.music.ui.theme.appBackground
import app.spotify.music.ui.theme.appPalette
import app.spotify.music.ui.viewmodel.LikedSongsViewModel
import app.spotify.music.ui.viewmodel.PlayerViewModel

/**
 * Screen entry point. The NavController is used for the back arrow and is passed on to the options
 * sheet. Every other input comes from the two view models, the preference helpers, SongPlayer and
 * the current Context.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LikedSongsScreen(navController: NavController) {
    // Both view models come from hiltViewModel, so they belong to the current ViewModelStoreOwner
    // and outlive recompositions. The screen keeps no song data of its own beyond what it derives
    // from model.songs.
    val model: LikedSongsViewModel = hiltViewModel()
    val playerModel: PlayerViewModel = hiltViewModel()
    // collectAsState reads the flow's current value, and each new emission recomposes the screen.
    // content is the Response as of this composition.
    val content = model.songs.collectAsState().value
    // The same Context is used for preference reads and writes, SongPlayer calls, toasts and the
    // sort labels below.
    val context = LocalContext.current
    // Loading and Error both give an empty list here. Every use of likedSongs below therefore
    // sees "no songs" until a Success arrives.
    val likedSongs = (content as? Response.Success)?.data ?: emptyList()
    // The effect is keyed on the list itself, so prefetching restarts only when an unequal list
    // arrives, not on every recomposition. A restart cancels the previous run.
    LaunchedEffect(likedSongs) {
        if (likedSongs.isNotEmpty()) {
            // Only the URLs are passed, in the loaded order of likedSongs. The current search and
            // sort have no effect on them.
            SongPlayer.prefetchList(likedSongs.map { it.url }, context)
        }
    }
    // Held with remember, not rememberSaveable, so the query goes back to empty when this
    // composable leaves composition. The empty start value means no filter.
    val searchQuery = remember { mutableStateOf("") }
    // Preferences are read only on first composition. After that, the sort option and direction
    // change only through the sort sheet, which updates this state and writes the preference in
    // the same click.
    val currentSortOption = remember { mutableStateOf(getLikedSongsSortOption(context)) }
    val sortDescending = remember { mutableStateOf(isLikedSongsSortDescending(context)) }
    // Controls the sort ModalBottomSheet. The sort chip sets it, and the sheet clears it on
    // dismiss or after a choice.
    val showSortSheet = remember { mutableStateOf(false) }
    // The title is shown in the header and is also passed as the source label when playback starts
    // from this screen.
    val likedSongsTitle = stringResource(R.string.liked_songs_title)
    // These counts use likedSongs.size, the total number of liked songs, not the number left
    // after the search filter.
    val songCountText = stringResource(R.string.liked_songs_count, likedSongs.size)
    // Like the count, these texts are resolved during composition. The click handlers therefore
    // show the size as of the last recomposition, not the size at click time.
    val downloadingText = stringResource(R.string.liked_songs_downloading, likedSongs.size)
    val addedToQueueText = stringResource(R.string.liked_songs_added_to_queue, likedSongs.size)
    // Passing the literal "%s" as the format argument leaves a %s placeholder in the resolved
    // text. A row can then fill in one song's title with a second format call. The template is
    // handed to LikedSongsItem.
    val songWillPlayNextTemplate = stringResource(R.string.song_will_play_next, "%s")
    // Recomputed only when one of the four keys changes. Each keystroke changes searchQuery.value,
    // so filtering and sorting rerun over the whole liked list as the user types.
    val sortedSongs = remember(likedSongs, searchQuery.value, currentSortOption.value, sortDescending.value) {
        // isBlank makes a query of only spaces count as no query, and every song is kept.
        val filtered = if (searchQuery.value.isBlank()) {
            likedSongs
        } else {
            // Case-insensitive substring match on title, singer or album, where a hit in any one
            // field keeps the song. Example: the query "love" keeps a song whose album is "Lovers"
            // even when its title and singer don't match.
            likedSongs.filter { song ->
                song.title.contains(searchQuery.value, ignoreCase = true) ||
                        song.singer.contains(searchQuery.value, ignoreCase = true) ||
                        song.album.contains(searchQuery.value, ignoreCase = true)
            }
        }
        // This when is the lambda's result, so the compiler requires a branch for every
        // LikedSongsSortOption entry. A new entry needs a branch here and one in the sheet's icon
        // when below.
        when (currentSortOption.value) {
            // The date order is not computed from any field. Descending keeps likedSongs in the
            // order the view model delivered it, and ascending reverses that order. This sort is
            // only as right as the incoming order.
            LikedSongsSortOption.DATE -> if (sortDescending.value) filtered else filtered.reversed()
            LikedSongsSortOption.TITLE -> if (sortDescending.value) {
                // Keys are lowercased so case doesn't split the order. "apple" and "Banana" come
                // out as apple, Banana, whereas a plain String comparison puts "Banana" first.
                // sortedBy and sortedByDescending are stable, so songs with equal keys keep their
                // filtered order.
                filtered.sortedByDescending { song -> song.title.lowercase() }
            } else {
                filtered.sortedBy { song -> song.title.lowercase() }
            }
            // Same stable, lowercased pattern, keyed on the singer field.
            LikedSongsSortOption.ARTIST -> if (sortDescending.value) {
                filtered.sortedByDescending { song -> song.singer.lowercase() }
            } else {
                filtered.sortedBy { song -> song.singer.lowercase() }
            }
            // Same stable, lowercased pattern, keyed on the album field. Songs with the same album
            // keep their relative filtered order.
            LikedSongsSortOption.ALBUM -> if (sortDescending.value) {
                filtered.sortedByDescending { song -> song.album.lowercase() }
            } else {
                filtered.sortedBy { song -> song.album.lowercase() }
            }
        }
    }
    // Holds the song whose options sheet is open, or null when none is. The state holder itself is
    // passed to LikedSongsItem so a row can set it, and the sheet's dismiss clears it.
    val selectedSong = remember { mutableStateOf<SongsModel?>(null) }

    // The sheet is composed outside the Surface whenever a song is selected, independent of
    // whether the list is loading.
    selectedSong.value?.let { song ->
        SongOptionsSheet(
            song = song,
            navController = navController,
            context = context,
            onDismiss = {
                if (!isSongLiked(context, song.id.toString())) {
                    // Runs only if the preferences no longer mark the song as liked, meaning it
                    // was unliked from the sheet. The visible list then drops it without waiting
                    // for a reload. isSongLiked is asked with the id's string form, while
                    // removeLocally takes the id as is.
                    model.removeLocally(song.id)
                }
                selectedSong.value = null
            }
        )
    }

    // Text for the header snackbar. The download button sets it together with snackbarVisible.
    val snackbarMessage = remember { mutableStateOf("") }
    val snackbarVisible = remember { mutableStateOf(false) }
    
    // Keyed on the flag's value, so the effect restarts each time the flag flips in either
    // direction, and the previous run is cancelled. hideSnackbarAfterDelay receives the state
    // holder, not its value, so it can write the flag.
    LaunchedEffect(snackbarVisible.value) {
        hideSnackbarAfterDelay(snackbarVisible)
    }
    
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .background(appBackground)
    ) {
        // During Loading only the loader is drawn, so the header, search and buttons don't exist
        // yet. Any other Response reaches the Scaffold, with an empty list unless it is a Success.
        if (content is Response.Loading) {
            Loader()
        } else {
            // The top bar has an empty title and a transparent container, and holds only the back
            // arrow. The song list fills the content slot.
            Scaffold(
                topBar = {
                    CenterAlignedTopAppBar(
                        title = { },
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
                        navigationIcon = {
                            val interactionSource = remember { MutableInteractionSource() }
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "",
                                modifier = Modifier.clickable(
                                    interactionSource = interactionSource,
                                    indication = null
                                ) {
                                    // Leaves this screen through the NavController. The arrow
                                    // shows no ripple because indication is null.
                                    navController.navigateUp()
                                },
                                tint = Color.White
                            )
                        },
                        colors = TopAppBarDefaults.topAppBarColors(
                            containerColor = Color.Transparent,
                            titleContentColor = Color.White
                        )
                    )
                }
            ) { innerPadding ->
                val scrollState = rememberLazyListState()
                // The Box stacks the list and the fast scrollbar. The scrollbar is declared after
                // the list, so it draws on top, aligned to the right edge.
                Box(modifier = Modifier.fillMaxSize()) {
                    // scrollState is shared with FastScrollbarForLazyList, so dragging either one
                    // moves the same list.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(appBackground),
                        state = scrollState
                    ) {
                    // The 440dp header is the first list item, so it scrolls away with the songs
                    // instead of staying pinned.
                    item {
                        // startY = -100f starts the gradient 100 px above the column's top. The
                        // first visible pixels are already partly blended from the purple toward
                        // appBackground.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(440.dp)
                                .background(
                                    Brush.verticalGradient(
                                        listOf(
                                            Color(0xFF5038A0),
                                            appBackground
                                        ),
                                        startY = -100f
                                    )
                                ),
                            verticalArrangement = Arrangement.Center
                        ) {
                                // Padding sizes an empty Spacer: 25dp on every side gives a 50dp
                                // by 50dp gap above the artwork.
                                androidx.compose.foundation.layout.Spacer(
                                    modifier = Modifier.padding(25.dp)
                                )
                                Box(
                                    modifier = Modifier.fillMaxWidth(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Fixed 230dp square tile with a diagonal purple gradient and
                                    // a centered 90dp heart. It is the same for every user and
                                    // list.
                                    Box(
                                        modifier = Modifier
                                            .size(230.dp)
                                            .background(
                                                Brush.linearGradient(
                                                    listOf(
                                                        Color(0xFF8E6FE0),
                                                        Color(0xFF3B2A82)
                                                    )
                                                )
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(
                                            imageVector = Icons.Filled.Favorite,
                                            contentDescription = stringResource(R.string.library_liked_songs),
                                            modifier = Modifier.size(90.dp),
                                            tint = Color.White
                                        )
                                    }
                                }
                                // 5dp of padding on each side makes a 10dp gap between the tile
                                // and the title.
                                androidx.compose.foundation.layout.Spacer(
                                    modifier = Modifier.padding(5.dp)
                                )
                                // Starts 20dp from the left, matching the count text and the
                                // action row below.
                                Text(
                                    text = likedSongsTitle,
                                    modifier = Modifier
                                        .padding(
                                            start = 20.dp,
                                            top = 5.dp,
                                            end = 0.dp,
                                            bottom = 0.dp
                                        ),
                                    color = Color.White,
                                    fontSize = 28.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                Text(
                                    text = songCountText,
                                    modifier = Modifier
                                        .padding(
                                            start = 20.dp,
                                            top = 4.dp,
                                            end = 20.dp,
                                            bottom = 0.dp
                                        ),
                                    color = Color.Gray,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Medium
                                )
                                // Fixed 52dp action row. The left group takes the remaining width
                                // through weight, and the 52dp play button sits at the right end.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(52.dp)
                                        .padding(horizontal = 20.dp, vertical = 0.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Whether every liked song is already downloaded
                                    val allDown = remember(likedSongs) {
                                        // This is evaluated when likedSongs changes, not when a
                                        // download finishes. An empty list counts as not
                                        // downloaded.
                                        mutableStateOf(likedSongs.isNotEmpty() && SongPlayer.allDownloaded(likedSongs, context))
                                    }
                                    // Left side group: snackbar, or download + queue + shuffle
                                    if (snackbarVisible.value) {
                                        // weight(1f) gives the snackbar the slot the button group
                                        // would fill, so the play button keeps its position while
                                        // the message shows.
                                        Box(modifier = Modifier.weight(1f)) {
                                            Snackbar(snackbarMessage.value)
                                        }
                                        // Keeps a 16dp gap between the snackbar and the play
                                        // button. The button group has no such spacer.
                                        Spacer(modifier = Modifier.width(16.dp))
                                    } else {
                                        // With no songs this Row stays empty but still takes the
                                        // weighted width, which keeps the row's layout fixed.
                                        Row(
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.CenterVertically,
                                            modifier = Modifier.weight(1f)
                                        ) {
                                            if (likedSongs.isNotEmpty()) {
                                                // Shows a check in appPalette once allDown is true,
                                                // and the download icon in white otherwise.
                                                Icon(
                                                    imageVector = if (allDown.value) Icons.Default.CheckCircle else ImageVector.vectorResource(R.drawable.ic_download),
                                                    contentDescription = stringResource(R.string.liked_songs_download),
                                                    modifier = Modifier
                                                        .size(24.dp)
                                                        .clickable(
                                                            interactionSource = remember { MutableInteractionSource() },
                                                            indication = null
                                                        ) {
                                                            // A click does nothing once everything counts as
                                                            // downloaded.
                                                            if (!allDown.value) {
                                                                // Starts downloading the full loaded list, not the
                                                                // filtered rows.
                                                                SongPlayer.downloadAll(likedSongs, context)
                                                                // The message is set before the flag so the snackbar
                                                                // has the right text from its first frame. Setting
                                                                // the flag also restarts the hide effect keyed on
                                                                // it.
                                                                snackbarMessage.value = downloadingText
                                                                snackbarVisible.value = true
                                                            }
                                                        },
                                                    tint = if (allDown.value) appPalette else Color.White
                                                )
                                                Spacer(modifier = Modifier.width(18.dp))
                                                Icon(
                                                    painter = painterResource(R.drawable.ic_queue_add),
                                                    contentDescription = stringResource(R.string.liked_songs_add_to_queue),
                                                    modifier = Modifier
                                                        .size(24.dp)
                                                        .clickable(
                                                            interactionSource = remember { MutableInteractionSource() },
                                                            indication = null
                                                        ) {
                                                            // Queue, shuffle and download all act on likedSongs,
                                                            // the full liked list in source order. The current
                                                            // search filter and sort are ignored.
                                                            playerModel.addAllToQueue(likedSongs)
                                                            // The toast uses the count text resolved at
                                                            // composition, which is the total number of liked
                                                            // songs.
                                                            Toast.makeText(context, addedToQueueText, Toast.LENGTH_SHORT).show()
                                                        },
                                                    tint = Color.White
                                                )
                                                Spacer(modifier = Modifier.width(18.dp))
                                                Icon(
                                                    painter = painterResource(R.drawable.ic_player_shuffle),
                                                    contentDescription = stringResource(R.string.liked_songs_shuffle_play),
                                                    modifier = Modifier
                                                        .size(24.dp)
                                                        .clickable(
                                                            interactionSource = remember { MutableInteractionSource() },
                                                            indication = null
                                                        ) {
                                                            // startShuffled gets the full list and returns the
                                                            // song to start with, or null. On null nothing is
                                                            // recorded and nothing plays.
                                                            val shuffled = model.startShuffled(likedSongs)
                                                            if (shuffled != null) {
                                                                // The song is recorded with index 0 and the screen
                                                                // title as its source before playback starts. The
                                                                // third argument to playSong is the string "song/"
                                                                // followed by the song id.
                                                                model.updateSongState(shuffled.coverUri, shuffled.title, shuffled.singer, true, shuffled.id, 0, likedSongsTitle)
                                                                SongPlayer.playSong(shuffled.url, context, "song/${shuffled.id}")
                                                            }
                                                        },
                                                    tint = Color.White
                                                )
                                            }
                                        }
                                    }
                                    // The play button exists only for a non-empty list, which is
                                    // what keeps likedSongs[0] valid further down.
                                    if (likedSongs.isNotEmpty()) {
                                        // If the current track is anywhere in the liked list,
                                        // the button toggles pause and resume instead of
                                        // restarting from the top.
                                        val isPlayingThis = likedSongs.any { song -> song.id == model.currentSongId.value }
                                        // Both values are read during composition and captured by
                                        // the click lambda, so a click acts on the state as of the
                                        // last recomposition.
                                        val isPlayingState = model.currentSongPlayingState.value
                                        Box(
                                            modifier = Modifier
                                                .size(52.dp)
                                                .clip(RoundedCornerShape(100.dp))
                                                .background(Color.White)
                                                .clickable(
                                                    interactionSource = remember { MutableInteractionSource() },
                                                    indication = null
                                                ) {
                                                    // Passes the negation of the captured state: a
                                                    // playing song is paused and a paused one resumes.
                                                    if (isPlayingThis) {
                                                        // Only the playing flag changes here. The queue and
                                                        // the current song stay as they are.
                                                        model.setPlaying(!isPlayingState)
                                                    } else {
                                                        // This plays the first song of likedSongs, the
                                                        // unfiltered and unsorted list, not of sortedSongs, so
                                                        // search and sort never change what Play starts.
                                                        // likedSongs[0] exists because of the isNotEmpty check
                                                        // around this button.
                                                        model.updateQueue(likedSongs)
                                                        // The queue is replaced with the full list before
                                                        // the first song is recorded with index 0 and the
                                                        // screen title, and only then does playback start.
                                                        model.updateSongState(likedSongs[0].coverUri, likedSongs[0].title, likedSongs[0].singer, true, likedSongs[0].id, 0, likedSongsTitle)
                                                        SongPlayer.playSong(likedSongs[0].url, context, "song/${likedSongs[0].id}")
                                                    }
                                                },
                                            contentAlignment = Alignment.Center
                                        ) {
                                            // The pause icon shows only when a liked song is
                                            // current and playing. A current but paused liked song
                                            // shows the play icon, matching what a click will do.
                                            Icon(
                                                painter = painterResource(if (isPlayingThis && isPlayingState) R.drawable.ic_playing else R.drawable.play_svgrepo_com),
                                                contentDescription = stringResource(if (isPlayingThis && isPlayingState) R.string.action_pause else R.string.action_play),
                                                modifier = Modifier.size(25.dp),
                                                tint = Color.Black
                                            )
                                        }
                                    }
                                }
                        }
                    }
                    // Search bar
                    if (likedSongs.isNotEmpty()) {
                        // The search and sort items exist only when at least one song is loaded.
                        // With an empty list, the header is followed by the (empty) rows and the
                        // bottom spacer.
                        item {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 20.dp, vertical = 8.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .height(55.dp)
                                    .background(Color.White)
                                    .padding(horizontal = 10.dp, vertical = 0.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Decorative search icon. Only the TextField takes input.
                                Icon(
                                    painter = painterResource(R.drawable.ic_search_big),
                                    contentDescription = stringResource(R.string.search),
                                    modifier = Modifier.size(24.dp),
                                    tint = Color.Black
                                )
                                // Every change writes searchQuery, which is one of sortedSongs'
                                // keys, so the rows update on each keystroke.
                                TextField(
                                    value = searchQuery.value,
                                    onValueChange = { searchQuery.value = it },
                                    modifier = Modifier.weight(1f),
                                    textStyle = TextStyle.Default.copy(
                                        color = Color.Black,
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Medium
                                    ),
                                    placeholder = {
                                        Text(
                                            text = stringResource(R.string.search),
                                            color = Color.Gray,
                                            fontSize = 16.sp
                                        )
                                    },
                                    singleLine = true,
                                    colors = TextFieldDefaults.colors(
                                        focusedContainerColor = Color.Transparent,
                                        unfocusedContainerColor = Color.Transparent,
                                        disabledContainerColor = Color.Transparent,
                                        cursorColor = Color.Black,
                                        focusedIndicatorColor = Color.Transparent,
                                        unfocusedIndicatorColor = Color.Transparent,
                                        disabledIndicatorColor = Color.Transparent
                                    )
                                )
                                // The check is isNotEmpty, not isNotBlank, so a query of only
                                // spaces shows the clear button even though the filter treats it
                                // as no query.
                                if (searchQuery.value.isNotEmpty()) {
                                    Icon(
                                        imageVector = Icons.Default.Close,
                                        contentDescription = stringResource(R.string.search_clear),
                                        modifier = Modifier
                                            .size(24.dp)
                                            .clickable(
                                                interactionSource = remember { MutableInteractionSource() },
                                                indication = null
                                            ) {
                                                // Clearing sets the query to empty, which brings
                                                // back the full sorted list on the next
                                                // recomposition.
                                                searchQuery.value = ""
                                            },
                                        tint = Color.Black
                                    )
                                }
                            }
                        }
                        // Sort filter chip
                        item {
                            // Holds the chip at the left of the row. The chip sizes to its own
                            // label rather than the full width.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 8.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Tapping the chip only opens the sort sheet. The label reads the
                                // current option and direction, so it changes as soon as a sort is
                                // picked.
                                Row(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(50))
                                        .background(Color(0xFF2A2A30))
                                        .clickable { showSortSheet.value = true }
                                        .padding(horizontal = 14.dp, vertical = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // getDescriptiveLabel receives the direction, so the same
                                    // option can read differently when ascending and when
                                    // descending.
                                    Text(
                                        text = currentSortOption.value.getDescriptiveLabel(context, sortDescending.value),
                                        color = Color.White,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                    Icon(
                                        imageVector = Icons.Default.KeyboardArrowDown,
                                        contentDescription = stringResource(R.string.sort_options),
                                        modifier = Modifier
                                            .size(16.dp)
                                            .padding(start = 4.dp),
                                        tint = Color.White
                                    )
                                }
                            }
                        }
                    }
                    // The no-matches message needs both an empty result and a non-blank query. An
                    // empty liked list with no search shows no message, only no rows.
                    if (sortedSongs.isEmpty() && searchQuery.value.isNotBlank()) {
                        // Empty search results message
                        item {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 40.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The raw query, including any leading or trailing spaces, is
                                // inserted into the message.
                                Text(
                                    text = stringResource(R.string.search_no_matches, searchQuery.value),
                                    color = Color.White,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    } else {
                        // Rows are keyed by song.id, and LazyColumn rejects duplicate keys. Ids in
                        // the loaded list must therefore be unique. Each row gets the whole
                        // sorted list plus its index, not just the item.
                        LikedSongsItem(sortedSongs, model, playerModel, context, songWillPlayNextTemplate, sortedSongs, likedSongsTitle, selectedSong)
                    }
                    // A trailing 100dp spacer lets the last song row scroll up away from the
                    // bottom edge.
                    item {
                        Spacer(modifier = Modifier.height(100.dp))
                    }
                }
                    // Driven by the same scrollState as the LazyColumn, so its thumb follows the
                    // list's position, including the header item.
                    FastScrollbarForLazyList(
                        listState = scrollState,
                        modifier = Modifier.align(Alignment.CenterEnd)
                    )
                    // Bottom sheet for sort options
                    if (showSortSheet.value) {
                        // Dismissing by swipe or outside tap only closes the sheet. Sort state and
                        // preferences stay unchanged.
                        ModalBottomSheet(
                            onDismissRequest = { showSortSheet.value = false },
                            containerColor = Color(0xFF1A1A1A)
                        ) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .navigationBarsPadding(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Fixed heading above the option rows, separated from them by a
                                // divider and a 4dp gap.
                                Text(
                                    text = stringResource(R.string.library_sort_by),
                                    modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
                                    color = Color.White,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                HorizontalDivider(color = Color(0xFF2A2A2A))
                                Spacer(modifier = Modifier.height(4.dp))
                                // One row per enum entry, in the declaration order of
                                // LikedSongsSortOption.
                                LikedSongsSortOption.entries.forEach { option ->
                                    val isSelected = option == currentSortOption.value
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clickable {
                                                // Tapping the active option flips its direction.
                                                // Tapping another option switches to it with a
                                                // default direction: descending for DATE, ascending
                                                // for TITLE, ARTIST and ALBUM. Example: from TITLE
                                                // ascending, tap TITLE to get TITLE descending, then
                                                // ARTIST to get ARTIST ascending, then DATE to get
                                                // DATE descending.
                                                if (option == currentSortOption.value) {
                                                    sortDescending.value = !sortDescending.value
                                                } else {
                                                    currentSortOption.value = option
                                                    sortDescending.value = option == LikedSongsSortOption.DATE
                                                }
                                                // Both values are updated before they are saved, so
                                                // the stored pair always matches what the screen
                                                // shows. The sheet closes after every choice.
                                                setLikedSongsSortOption(context, currentSortOption.value, sortDescending.value)
                                                showSortSheet.value = false
                                            }
                                            .padding(horizontal = 16.dp, vertical = 14.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // This when gives the icon, so it must name every enum
                                        // entry. The selected option's icon is tinted appPalette.
                                        Icon(
                                            imageVector = when (option) {
                                                LikedSongsSortOption.DATE -> Icons.Default.DateRange
                                                LikedSongsSortOption.TITLE -> Icons.AutoMirrored.Filled.List
                                                LikedSongsSortOption.ARTIST -> Icons.Default.Person
                                                LikedSongsSortOption.ALBUM -> Icons.Default.Menu
                                            },
                                            contentDescription = null,
                                            modifier = Modifier.size(22.dp),
                                            tint = if (isSelected) appPalette else Color.White
                                        )
                                        Spacer(modifier = Modifier.width(18.dp))
                                        // An unselected row labels itself with the direction it
                                        // would get if tapped, so the label shows the result of
                                        // the tap. Only the selected row shows its actual
                                        // direction.
                                        Text(
                                            text = if (isSelected)
                                                option.getDescriptiveLabel(context, sortDescending.value)
                                            else
                                                option.getDescriptiveLabel(context, option == LikedSongsSortOption.DATE),
                                            modifier = Modifier.weight(1f),
                                            color = if (isSelected) appPalette else Color.White,
                                            fontSize = 15.sp
                                        )
                                        // Only the selected row gets a direction arrow: down for
                                        // descending and up for ascending, matching the flag the
                                        // sort step reads.
                                        if (isSelected) {
                                            Icon(
                                                imageVector = if (sortDescending.value)
                                                    Icons.Default.KeyboardArrowDown
                                                else
                                                    Icons.Default.KeyboardArrowUp,
                                                contentDescription = null,
                                                modifier = Modifier.size(20.dp),
                                                tint = appPalette
                                            )
                                        }
                                    }
                                }
                                // Adds 12dp below the last option row, above the navigation-bar
                                // padding.
                                Spacer(modifier = Modifier.height(12.dp))
                            }
                        }
                    }
                }
            }
        }
    }

}
