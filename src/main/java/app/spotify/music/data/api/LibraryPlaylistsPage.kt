/*
 * Fetches one page of the user's playlists, fifty per request, starting at the caller's offset.
 */
package app.spotify.music.data.api

import com.metrolist.spotify.Spotify
import com.metrolist.spotify.models.SpotifyPaging
import com.metrolist.spotify.models.SpotifyPlaylist

internal object LibraryPlaylistsPage {
    suspend operator fun invoke(offset: Int): Result<SpotifyPaging<SpotifyPlaylist>> =
        Spotify.myPlaylists(limit = 50, offset = offset)
}
