package app.spotify.music.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import app.spotify.music.data.api.Response
import app.spotify.music.ui.theme.appBackground
import app.spotify.music.ui.viewmodel.ShowViewModel

@Composable
fun ShowScreen(navController: NavController, showId: String, showName: String) {
    val model: ShowViewModel = hiltViewModel()
    val context = LocalContext.current
    LaunchedEffect(showId) { model.load(showId) }
    val content = model.show.collectAsState().value
    val filter = remember { mutableStateOf("") }
    val episodes = (content as? Response.Success)?.data?.episodes.orEmpty()
    // Episodes whose title contains the filter, ignoring case; a blank filter keeps them all.
    val shown = remember(episodes, filter.value) { episodes.filter { it.title.contains(filter.value.trim(), ignoreCase = true) } }
    Scaffold(topBar = { BrowseTopBar(showName, navController) }, containerColor = appBackground) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            item {
                TextField(
                    value = filter.value,
                    onValueChange = { filter.value = it },
                    singleLine = true,
                    placeholder = ComposableSingletonsShowScreen.episodeFilterHint,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }
            if (content is Response.Loading) item(content = ComposableSingletonsShowScreen.loadingItem)
            if (content is Response.Error) item { Text(content.message, Modifier.padding(16.dp), Color.Gray) }
            itemsIndexed(shown) { index, episode ->
                BrowseRow(episode.coverUri, episode.title, episode.album) {
                    playSongAt(model.currentSongState, shown, index, context)
                }
            }
            item(content = ComposableSingletonsShowScreen.bottomSpacerItem)
        }
    }
}
