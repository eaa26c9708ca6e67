/*
 * Shows one album: a header whose gradient takes a colour from the cover, shuffle and play
 * buttons, and a row per song with a like toggle. AlbumScreen asks the view model to load by album
 * and artist name and switches on the Response it collects. The liked-songs entry goes to
 * LikedSongsScreen instead. Every play path goes through playAlbumSong, which queues a song list
 * and starts at an index. Like toggles update the stored likes, call SpotifySync, then flip the
 * view model's likeState, which every row watches to re-read its own like.
 */
package app.spotify.music.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.api.Response
import app.spotify.music.data.api.SpotifySync
import app.spotify.music.data.entity.AlbumDetails
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.addLikedSongId
import app.spotify.music.data.preferences.removeLikedSongId
import app.spotify.music.di.Palette
import app.spotify.music.ui.components.LikedSongsScreen
import app.spotify.music.ui.components.Loader
import app.spotify.music.ui.theme.appBackground
import app.spotify.music.ui.theme.appPalette
import app.spotify.music.ui.viewmodel.AlbumViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

@Composable
fun AlbumScreen(navController: NavController, albumName: String, artistName: String) {
    // Hilt supplies the view model, so it outlives recompositions of this screen.
    val model: AlbumViewModel = hiltViewModel()
    // Keyed on both names, so a change to either starts a fresh load.
    LaunchedEffect(albumName, artistName) { model.loadAlbum(albumName, artistName) }
    when (val content = model.album.collectAsState().value) {
        is Response.Loading -> Loader()
        is Response.Error -> Box(Modifier.fillMaxSize().background(appBackground), contentAlignment = Alignment.Center) {
            Text(content.message, color = Color.White)
        }
        is Response.Success ->
            if (albumName == AlbumViewModel.LIKED_SONGS) {
                LikedSongsScreen(listOf(content.data.album), content.data.songs, navController)
            } else {
                AlbumContent(content.data, model, navController)
            }
    }
}

// Puts the album's songs in the queue and plays songs[index].
private fun playAlbumSong(model: AlbumViewModel, songs: List<SongsModel>, index: Int, album: String, context: Context) =
    playSongAt(model.currentSongState, songs, index, context, album)

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun AlbumContent(details: AlbumDetails, model: AlbumViewModel, navController: NavController) {
    val context = LocalContext.current
    val album = details.album
    val songs = details.songs
    // The header gradient starts flat and takes the cover's colour once it is read.
    val dominantColor = remember { mutableStateOf(appBackground) }
    // Keyed on the cover, so a new cover reads a new colour. The result reaches dominantColor
    // through dominantColorUpdater.
    LaunchedEffect(album.coverUri) {
        Palette().extractSecondColorFromCoverUrl(context, album.coverUri, dominantColorUpdater(dominantColor))
    }

    // One list holds the header as its first item, then the songs, then 100dp of trailing space.
    LazyColumn(modifier = Modifier.fillMaxSize().background(appBackground)) {
        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(dominantColor.value, appBackground)))
                    .padding(20.dp)
            ) {
                // The back arrow leaves through navigateUp.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.action_back),
                    modifier = Modifier.clickable { navController.navigateUp() },
                    tint = Color.White
                )
                // If the cover fails to load, the placeholder drawable shows instead.
                GlideImage(
                    model = album.coverUri,
                    contentDescription = stringResource(R.string.album_cover),
                    modifier = Modifier.padding(vertical = 20.dp).size(200.dp).align(Alignment.CenterHorizontally),
                    failure = placeholder(R.drawable.placeholder)
                )
                Text(album.name, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                // Blank parts are dropped before joining, so an album with no description shows
                // just the artists, with no stray separator.
                Text(
                    text = listOf(album.artists, album.description).filter { it.isNotBlank() }.joinToString(" • "),
                    color = Color.Gray,
                    fontSize = 13.sp
                )
                // Hidden for an album with no songs, where index 0 would name none.
                if (songs.isNotEmpty()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(18.dp, Alignment.End),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_player_shuffle),
                            contentDescription = stringResource(R.string.liked_songs_shuffle_play),
                            modifier = Modifier.size(24.dp).clickable {
                                // Shuffles a copy of the list and plays its first entry, so the
                                // queue itself follows the shuffled order.
                                playAlbumSong(model, songs.shuffled(), 0, album.name, context)
                            },
                            tint = Color.White
                        )
                        // The round button starts the album in its listed order at the first song.
                        Box(
                            modifier = Modifier
                                .size(52.dp)
                                .clip(CircleShape)
                                .background(appPalette)
                                .clickable { playAlbumSong(model, songs, 0, album.name, context) },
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
        // Song ids are the keys, so they must be unique within the album; LazyColumn rejects
        // duplicate keys.
        itemsIndexed(songs, key = { _, song -> song.id }) { index, song ->
            AlbumSongRow(song, songs, index, album.name, model)
        }
        item { Spacer(modifier = Modifier.height(100.dp)) }
    }
}

@Composable
private fun AlbumSongRow(song: SongsModel, songs: List<SongsModel>, index: Int, album: String, model: AlbumViewModel) {
    val context = LocalContext.current
    // Re-read from the stored likes whenever any like on this page is toggled.
    val isLiked = remember { mutableStateOf(false) }
    // The click handler below never writes isLiked; it changes only when this effect runs again.
    LaunchedEffect(song.id, model.likeState.value, block = AlbumSongLikeCheck(context, song, isLiked))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { playAlbumSong(model, songs, index, album, context) }
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = song.title,
                color = if (song.id == model.currentSongId.value) appPalette else Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            Text(song.singer, color = Color.Gray, fontSize = 12.sp)
        }
        // Shows the added drawable while liked and ic_add otherwise.
        Icon(
            painter = painterResource(if (isLiked.value) R.drawable.added else R.drawable.ic_add),
            contentDescription = stringResource(R.string.action_like_song),
            modifier = Modifier.size(20.dp).clickable {
                // Both branches store the id as a string.
                if (isLiked.value) {
                    removeLikedSongId(context, song.id.toString())
                } else {
                    addLikedSongId(context, song.id.toString())
                }
                // isLiked still holds the old value here, so !isLiked.value is the new saved
                // state: a liked song is unsaved and an unliked one saved.
                SpotifySync.setTrackSaved(context, song.spotifyTrackId, !isLiked.value)
                // Flipping likeState is what makes every row's like effect run again and update
                // its icon.
                model.updateLikeState(!model.likeState.value)
            },
            tint = Color.LightGray
        )
    }
}
