// Stands in for the video-site stream search the player falls back to when no lossless provider
// matches: looks the song up in the local catalogue (track id, else title + artist).
package app.spotify.music.providers

import com.metrolist.spotify.Spotify

object FallbackStreamSearch {
    suspend fun search(trackId: String?, title: String, artist: String): String? =
        (trackId?.let { Spotify.track(it).getOrNull() } ?: CatalogueMatch.find(null, title, listOf(artist)))
            ?.audioUri?.takeIf { it.isNotBlank() }
}
