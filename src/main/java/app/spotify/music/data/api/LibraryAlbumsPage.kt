/*
 * Fetches one page of the user's saved albums, fifty per request, starting at the given offset.
 */
package app.spotify.music.data.api

import com.metrolist.spotify.Spotify
import com.metrolist.spotify.models.SpotifyAlbum
import com.metrolist.spotify.models.SpotifyPaging

internal object LibraryAlbumsPage {
    suspend operator fun invoke(offset: Int): Result<SpotifyPaging<SpotifyAlbum>> =
        Spotify.myAlbums(limit = 50, offset = offset)
}
