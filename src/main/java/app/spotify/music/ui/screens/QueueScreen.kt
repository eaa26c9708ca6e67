/*
 * Lists the player's queue from PlayerViewModel. The song at currentPlayingIndex is marked, and a
 * tapped row plays through playAt with its position in the queue. The back arrow pops the back
 * stack. The list has no item keys, so rows are tied to positions, and a song queued twice gets
 * two separate rows.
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import app.spotify.music.R
import app.spotify.music.ui.theme.appBackground
import app.spotify.music.ui.theme.appPalette
import app.spotify.music.ui.viewmodel.PlayerViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun QueueScreen(navController: NavHostController) {
    val playerViewModel: PlayerViewModel = hiltViewModel()
    val context = LocalContext.current
    // Read once per composition and compared to each row's index, not its song id. A song queued
    // twice is therefore marked only at the playing position.
    val currentIndex = playerViewModel.currentPlayingIndex.value

    Column(modifier = Modifier.fillMaxSize().background(appBackground).statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.playerui_back), tint = Color.White)
            }
            Text(stringResource(R.string.playerui_queue), color = Color.White, fontSize = 20.sp)
        }
        LazyColumn {
            // The index passed to playAt is the row's position in queue.value as it was when this
            // list was composed.
            itemsIndexed(playerViewModel.queue.value) { index, song ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { playerViewModel.playAt(index, context) }
                        .padding(horizontal = 20.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Falls back to the placeholder drawable both while loading and when the cover
                    // fails.
                    GlideImage(
                        model = song.coverUri,
                        contentDescription = null,
                        modifier = Modifier.size(48.dp).clip(RoundedCornerShape(4.dp)),
                        failure = placeholder(R.drawable.placeholder),
                        loading = placeholder(R.drawable.placeholder)
                    )
                    Column(modifier = Modifier.padding(start = 12.dp)) {
                        // The current song is marked in the accent colour.
                        Text(song.title, color = if (index == currentIndex) appPalette else Color.White, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(song.singer, color = Color.Gray, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
            // Leaves 160 dp of extra scroll room below the last queued song.
            item { Spacer(Modifier.height(160.dp)) }
        }
    }
}
