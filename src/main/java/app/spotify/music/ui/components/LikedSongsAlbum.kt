/*
 * Shows the liked-songs collection as one scrollable screen. At the top is a header built from the
 * album named "Liked Songs", with a gradient taken from its cover, a title, a song count, an
 * add-to-queue icon and a play button. Below it is one row per liked song. Liked ids are read from
 * preferences and resolved against the passed songs inside a LaunchedEffect, sorted by title.
 * AlbumViewModel.likeState works as a refresh signal: a like toggle writes preferences and then
 * flips likeState, which relaunches the effect and rebuilds the list. Starting playback always
 * calls updateQueue, then updateSongState, then SongPlayer.playSong, with indices that follow the
 * sorted list.
 */
package app.spotify.music.ui.components

import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.entity.AlbumsModel
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.addLikedSongId
import app.spotify.music.data.preferences.getLikedSongIds
import app.spotify.music.data.preferences.getSongsByIds
import app.spotify.music.data.preferences.isSongLiked
import app.spotify.music.data.preferences.removeLikedSongId
import app.spotify.music.di.Palette
import app.spotify.music.di.SongPlayer
import app.spotify.music.ui.theme.getAppBackground
import app.spotify.music.ui.theme.getAppPalette
import app.spotify.music.ui.viewmodel.AlbumViewModel
import app.spotify.music.ui.viewmodel.PlayerViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

/**
 * Builds the whole screen from the given album and song lists; navController is used only to
 * navigate back. What is shown depends on likeState, currentSongId and currentSongPlayingState
 * read from AlbumViewModel, while PlayerViewModel receives the queue additions.
 */
@OptIn(ExperimentalGlideComposeApi::class, ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun LikedSongsScreen(
    albums: List<AlbumsModel>,
    songs: List<SongsModel>,
    navController: NavController
) {
    // This context serves the preference reads and writes, palette extraction, toasts and
    // SongPlayer.playSong.
    val context = LocalContext.current
    val albumViewModel: AlbumViewModel = hiltViewModel()
    val playerViewModel: PlayerViewModel = hiltViewModel()

    // Matching is by exact name, and the code below indexes [0] without a check. So albums must
    // contain at least one album named exactly "Liked Songs"; if several match, only the first one
    // supplies the cover.
    val likedSongsAlbum = albums.filter { it.name == "Liked Songs" }
    // Read from preferences on every recomposition. When a like toggle flips likeState, the
    // recomposition sees the updated ids before the relaunched effect captures them.
    val likedSongIds = getLikedSongIds(context)

    // Starts empty, so on the first frame the count shows zero and the queue icon, play button and
    // rows stay hidden until the effect fills the list.
    var likedSongs by remember { mutableStateOf<List<SongsModel>>(emptyList()) }
    // Begins as the app background, so the header gradient is one flat color until the palette
    // callback delivers a color.
    var dominantColor by remember { mutableStateOf(getAppBackground()) }

    val likedSongsTitleStr = stringResource(R.string.liked_songs_title)
    // The literal "%s" passed as the format argument leaves a "%s" marker in the text, which the
    // swipe handler later replaces with the title. For example, a template "%1$s will play next"
    // becomes "%s will play next", then "Intro will play next" for a song titled Intro.
    val songWillPlayNextStr = stringResource(R.string.song_will_play_next, "%s")

    // The callback writes dominantColor, which is state, so a delivered color recomposes the
    // header gradient below.
    Palette().extractSecondColorFromCoverUrl(context, likedSongsAlbum[0].coverUri) { color ->
        dominantColor = color
    }

    // Reading likeState.value here subscribes this composable to it. Its value means nothing
    // beyond changing, because the like handler always sets it to its own negation.
    val likeSongTrigger = albumViewModel.likeState.value
    LaunchedEffect(likeSongTrigger) {
        // Resolves the liked ids against songs through getSongsByIds and sorts by title. The row
        // order, each currentPlayingIndex and the list handed to updateQueue therefore all follow
        // title order.
        likedSongs = getSongsByIds(likedSongIds, songs).sortedBy { it.title }
    }

    // Both strings take likedSongs.size, so they change after each rebuild; a list of 12 songs
    // passes 12 as the count argument.
    val likedSongsCountStr = stringResource(R.string.liked_songs_count, likedSongs.size)
    val likedSongsAddedToQueueStr = stringResource(R.string.liked_songs_added_to_queue, likedSongs.size)

    // innerPadding is not applied, so the content starts at the top of the screen beneath the
    // transparent, empty-titled bar, and the header gradient shows behind the back arrow.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("") },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
                navigationIcon = {
                    val interactionSource = remember { MutableInteractionSource() }
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.action_back),
                        modifier = Modifier.clickable(interactionSource = interactionSource, indication = null) { navController.navigateUp() },
                        tint = Color.White
                    )

                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    titleContentColor = Color.White
                ),
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(getAppBackground())
                .verticalScroll(rememberScrollState())
        ) {
            // A fixed 380dp header whose gradient runs from dominantColor down to the app
            // background. startY = -100f starts the gradient 100 pixels above the top edge, so the
            // top is already partly blended toward the background.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(380.dp)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                dominantColor,
                                getAppBackground()
                            ),
                            startY = -100f
                        )
                    ),
                verticalArrangement = Arrangement.Center
            ) {
                // A Spacer padded 25dp on every side is 50dp tall, which forms the gap above the
                // cover; the 20dp spacer below the cover likewise gives 40dp.
                Spacer(modifier = Modifier.padding(25.dp))
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // Shows the same cover used for the palette, at 180dp; the placeholder
                    // drawable appears only if loading fails.
                    GlideImage(
                        model = likedSongsAlbum[0].coverUri,
                        contentDescription = stringResource(R.string.album_cover),
                        modifier = Modifier.size(180.dp),
                        failure = placeholder(R.drawable.placeholder)
                    )
                }

                Spacer(modifier = Modifier.padding(20.dp))
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 25.dp, vertical = 0.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Left side - Title and count
                    Column(
                        modifier = Modifier.width(200.dp)
                    ) {
                        Text(
                            text = likedSongsTitleStr,
                            color = Color.White,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = likedSongsCountStr,
                            color = Color.Gray,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            letterSpacing = 0.sp
                        )
                    }
                    
                    // Right side - Add to queue icon and play button
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Add to queue icon
                        if (likedSongs.isNotEmpty()) {
                            // Hidden while the list is empty, so the toast below is shown only for
                            // a non-empty list.
                            val addToQueueInteractionSource = remember { MutableInteractionSource() }
                            Icon(
                                painter = painterResource(R.drawable.ic_queue_add),
                                contentDescription = stringResource(R.string.liked_songs_add_to_queue),
                                modifier = Modifier
                                    .size(24.dp)
                                    .clickable(
                                        interactionSource = addToQueueInteractionSource,
                                        indication = null
                                    ) {
                                        // Hands the whole sorted list to the player view model in
                                        // one call, then confirms with a toast that carries the
                                        // song count.
                                        playerViewModel.addAllToQueue(likedSongs)
                                        Toast.makeText(context, likedSongsAddedToQueueStr, Toast.LENGTH_SHORT).show()
                                    },
                                tint = Color.White
                            )
                        }
                        
                        // Play button
                        if(albumViewModel.currentSongPlayingState.value != true && likedSongs.isNotEmpty()){
                            // Shown only when currentSongPlayingState is not true (false or null)
                            // and the list has songs; the isNotEmpty check keeps likedSongs[0] in
                            // range.
                            val playInteractionSource = remember { MutableInteractionSource() }
                            Box(
                                modifier = Modifier
                                    .size(52.dp)
                                    .clip(RoundedCornerShape(100.dp))
                                    .background(Color.White)
                                    .clickable(
                                        interactionSource = playInteractionSource,
                                        indication = null
                                    ) {
                                        // First replaces the queue with the sorted list, then
                                        // points the song state at index 0 of that same list, then
                                        // starts the player. This matches the row click handler
                                        // below with i = 0.
                                        albumViewModel.updateQueue(likedSongs)
                                        // currentAlbum receives the localized title string rather
                                        // than likedSongsAlbum[0].name.
                                        albumViewModel.updateSongState(
                                            isSongPlaying = true,
                                            currentSongCover = likedSongs[0].coverUri,
                                            currentSongTitle = likedSongs[0].title,
                                            currentSinger = likedSongs[0].singer,
                                            currentSongId = likedSongs[0].id,
                                            currentPlayingIndex = 0,
                                            currentAlbum = likedSongsTitleStr
                                        )
                                        // Plays the first song's URL; the third argument is
                                        // "song/" followed by its id, for example "song/42" for id
                                        // 42.
                                        SongPlayer.playSong(likedSongs[0].url, context,"song/"+likedSongs[0].id)
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.play_svgrepo_com),
                                    contentDescription = stringResource(R.string.action_play),
                                    modifier = Modifier.size(25.dp),
                                    tint = Color.Black
                                )
                            }
                        }
                    }
                }
            }

            // Songs list
            if (likedSongs.isNotEmpty()) {
                // Every remember inside this loop is tied to its call position, so its state
                // belongs to row index i rather than to a particular song id; the liked flag alone
                // is keyed by the song id.
                for (i in likedSongs.indices) {
                    // The liked flag is read from preferences once per song in this row slot, using
                    // the id as a string key. After that it changes only through SavedInSheet's
                    // onLikedChanged.
                    var isLiked by remember(likedSongs[i].id) { mutableStateOf(isSongLiked(context, likedSongs[i].id.toString())) }
                    // Set to true by a long press on this row's like icon and cleared by the
                    // sheet's onDismiss.
                    var showSavedBottomSheet by remember { mutableStateOf(false) }

                    // SavedInSheet receives the row's song and reports like changes through
                    // onLikedChanged. That callback sets only this row's isLiked, which swaps the
                    // icon without flipping likeState.
                    if (showSavedBottomSheet) {
                        SavedInSheet(
                            onDismiss = { showSavedBottomSheet = false },
                            song = likedSongs[i],
                            onLikedChanged = { isLiked = it },
                            context = context,
                        )
                    }

                    // Captured for the title highlight and the like toggle; the toggle writes it
                    // as a string, the same key form isSongLiked reads.
                    val songId = likedSongs[i].id
                    // Highlight the song that is currently playing
                    val titleColor = if (songId == albumViewModel.currentSongId.value) getAppPalette() else Color.White
                    
                    // Swipe the row to queue the song to play next
                    SwipeToPlayNextWrapper(
                        onPlayNext = {
                            // Add song to play next
                            playerViewModel.playNext(likedSongs[i])
                            Toast.makeText(context, songWillPlayNextStr.replace("%s", likedSongs[i].title), Toast.LENGTH_SHORT).show()
                        },
                        content = {
                            Row(
                                modifier = Modifier.fillMaxWidth().background(getAppBackground()).clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) {
                                    // A row tap replaces the queue with the full sorted list and
                                    // starts at that row's index i, so the player's queue position
                                    // matches the tapped song.
                                    albumViewModel.updateQueue(likedSongs)
                                    // The fields come from likedSongs[i] and the index is i, the
                                    // same values the header play button uses with 0.
                                    albumViewModel.updateSongState(
                                        isSongPlaying = true,
                                        currentSongCover = likedSongs[i].coverUri,
                                        currentSongTitle = likedSongs[i].title,
                                        currentSinger = likedSongs[i].singer,
                                        currentSongId = likedSongs[i].id,
                                        currentPlayingIndex = i,
                                        currentAlbum = likedSongsTitleStr
                                    )
                                    // Uses the same "song/" plus id argument as the header play
                                    // button, here for the tapped row.
                                    SongPlayer.playSong(likedSongs[i].url, context,"song/"+likedSongs[i].id)
                                }.padding(horizontal = 20.dp, vertical = 8.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The fixed 280dp width for cover and text leaves the rest of the
                                // row to the like icon, which SpaceBetween pushes to the right
                                // edge.
                                Row(
                                    modifier = Modifier.width(280.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Shows the placeholder both while loading and on failure;
                                    // Crop fills the 50dp square.
                                    GlideImage(
                                        model = likedSongs[i].coverUri,
                                        contentDescription = "",
                                        contentScale = ContentScale.Crop,
                                        modifier = Modifier
                                            .padding(end = 10.dp)
                                            .size(50.dp),
                                        failure = placeholder(R.drawable.placeholder),
                                        loading = placeholder(R.drawable.placeholder)
                                    )

                                    Column {
                                        Text(
                                            text = likedSongs[i].title,
                                            color = titleColor,
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.Medium
                                        )
                                        Text(
                                            text = likedSongs[i].singer,
                                            color = Color.Gray,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Medium
                                        )
                                    }
                                }
                                val interactionSourceIcon = remember { MutableInteractionSource() }
                                // The added drawable appears when isLiked is true and ic_add
                                // otherwise; a long press opens SavedInSheet instead of toggling.
                                Icon(
                                    painter = if (isLiked) {
                                        painterResource(R.drawable.added)
                                    } else {
                                        painterResource(R.drawable.ic_add)
                                    },
                                    contentDescription = stringResource(R.string.action_like_song),
                                    modifier = Modifier
                                        .size(20.dp)
                                        .combinedClickable(
                                            interactionSource = interactionSourceIcon,
                                            indication = null,
                                            onLongClick = {
                                                showSavedBottomSheet = true
                                            },
                                            onClick = {
                                                if (isLiked) {
                                                    // A click toggles preferences according to the
                                                    // current isLiked and then flips likeState, which
                                                    // relaunches the effect. Removing a like therefore
                                                    // drops this row once the list is rebuilt, and
                                                    // isLiked itself is not set here.
                                                    removeLikedSongId(context, songId.toString())
                                                } else {
                                                    // Reached when this row's isLiked is false, for
                                                    // example after SavedInSheet reported the song as
                                                    // unliked while the list still holds it.
                                                    addLikedSongId(context, songId.toString())
                                                }
                                                albumViewModel.updateLikeState(!albumViewModel.likeState.value)
                                            }
                                        ),
                                    tint = Color.LightGray
                                )

                            }
                        }
                    )
                }
            }
            // An 80dp padding on a zero-size Spacer gives 160dp of blank height below the last
            // row.
            Spacer(modifier = Modifier.padding(80.dp))
        }
    }
}
