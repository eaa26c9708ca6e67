/*
 * Lists songs through a shared titled list: DownloadsScreen reads the saved downloads and passes
 * their songs to LibrarySongList, which the History and Local files screens also use.
 * LibrarySongList draws a back arrow, the title, a notice when the list is empty, one row per song
 * with cover, title and singer, and a bottom spacer. Tapping a row passes the player's current
 * song state, the whole list, the tapped index, the context and the title to playSongAt. The row
 * whose song id equals the player's current song id has its title tinted with the app palette.
 */
package app.spotify.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.getDownloads
import app.spotify.music.ui.theme.appBackground
import app.spotify.music.ui.theme.appPalette
import app.spotify.music.ui.viewmodel.PlayerViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

@Composable
fun DownloadsScreen(navController: NavController) {
    val context = LocalContext.current
    // The downloaded songs play from their saved files, so no session is needed.
    val songs = remember { getDownloads(context).map { it.song } }
    // remember has no key, so the downloads are read only when this screen enters composition; a
    // download finished while the screen stays shown is not listed until the screen is composed
    // again.
    LibrarySongList(stringResource(R.string.library_downloaded), songs, navController)
}

/** A titled list of songs (Downloads, Local files, History); a tap queues the list and plays the song. */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
internal fun LibrarySongList(title: String, songs: List<SongsModel>, navController: NavController) {
    val context = LocalContext.current
    // The current song state passed to playSongAt and the current song id used for the highlight
    // both come from this view model.
    val player: PlayerViewModel = hiltViewModel()
    // The header, the rows and the end spacer are all items of one LazyColumn, so the header
    // scrolls away with the songs.
    LazyColumn(modifier = Modifier.fillMaxSize().background(appBackground)) {
        item {
            Column(modifier = Modifier.padding(20.dp)) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.action_back),
                    modifier = Modifier.clickable { navController.navigateUp() },
                    tint = Color.White
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(title, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                // With no songs, only the back arrow, the title and this notice are drawn, because
                // itemsIndexed adds no rows.
                if (songs.isEmpty()) {
                    Text(stringResource(R.string.library_no_songs), color = Color.Gray, fontSize = 13.sp)
                }
            }
        }
        // itemsIndexed supplies each row's position, which playSongAt uses to pick the tapped song
        // from the full list. For example, a tap on the third row passes index 2 together with the
        // same songs list and the list title.
        itemsIndexed(songs) { index, song ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { playSongAt(player.currentSongState, songs, index, context, title) }
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Glide loads the cover from coverUri and shows the placeholder drawable both
                // while loading and when the load fails.
                GlideImage(
                    model = song.coverUri,
                    contentDescription = "",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(50.dp),
                    loading = placeholder(R.drawable.placeholder),
                    failure = placeholder(R.drawable.placeholder)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Column {
                    // The highlight compares ids, so any row whose song id equals the current song
                    // id is tinted and every other row stays white.
                    Text(
                        text = song.title,
                        color = if (song.id == player.currentSongId.value) appPalette else Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Text(song.singer, color = Color.Gray, fontSize = 12.sp)
                }
            }
        }
        // Leaves 100dp of empty space after the last row so that row can scroll up from the bottom
        // edge.
        item { Spacer(modifier = Modifier.height(100.dp)) }
    }
}
