package app.spotify.music.ui.screens

import android.net.Uri
import androidx.navigation.NavController
import app.spotify.music.data.entity.LibraryEntry
import app.spotify.music.data.entity.LibraryKind
import app.spotify.music.ui.navigation.Routes
import app.spotify.music.ui.navigation.albumRoute
import app.spotify.music.ui.navigation.artistRoute

/**
 * Opens the screen of a library entry: the Liked Songs and Downloaded tiles go to their own
 * routes, every other entry to the route of its kind (playlists, local ones too, albums, artists).
 */
fun openLibraryEntry(entry: LibraryEntry, navController: NavController) {
    val route = when {
        entry.spotifyId == "liked-songs" -> Routes.Liked.route
        entry.spotifyId == "downloaded-offline" -> Routes.Downloads.route
        entry.isPlaylist || entry.kind == LibraryKind.PLAYLIST ->
            "${Routes.Playlist.route}/${Uri.encode(entry.spotifyId)}?name=${Uri.encode(entry.name)}"
        entry.kind == LibraryKind.ALBUM -> albumRoute(entry.name, entry.artist)
        entry.kind == LibraryKind.ARTIST -> artistRoute(entry.name, entry.spotifyId)
        else -> "${Routes.Show.route}/${Uri.encode(entry.spotifyId)}?name=${Uri.encode(entry.name)}"
    }
    navController.navigate(route)
}
