// Shared by the stand-ins for the outside lossless/stream providers: matches a query against the
// local catalogue (ISRC first, else title + artist) instead of asking a streaming service.
package app.spotify.music.providers

import com.metrolist.spotify.Spotify
import com.metrolist.spotify.models.SpotifyTrack

internal object CatalogueMatch {
    private fun norm(s: String) = s.lowercase().replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()

    suspend fun find(isrc: String?, title: String, artists: List<String>): SpotifyTrack? {
        if (!isrc.isNullOrBlank()) {
            Spotify.search("isrc:$isrc", listOf("track"), 1).getOrNull()?.tracks?.items?.firstOrNull()?.let { return it }
        }
        val t = norm(title)
        val a = artists.map(::norm).filter { it.isNotBlank() }
        if (t.isBlank()) return null
        return Spotify.search(title, listOf("track"), 50).getOrNull()?.tracks?.items?.firstOrNull { tr ->
            norm(tr.name) == t && (a.isEmpty() || a.any { ar -> tr.artists.any { ar.contains(norm(it.name)) } })
        }
    }

    suspend fun require(isrc: String?, title: String, artists: List<String>): ResolvedAudio =
        find(isrc, title, artists)?.takeIf { it.audioUri.isNotBlank() }?.let { ResolvedAudio(it.audioUri, it.id) }
            ?: throw NoSuchElementException("no match for '$title'")
}

/** A resolved stream: the catalogue track's local audio URI. */
data class ResolvedAudio(val mediaUri: String, val trackId: String, val sampleRate: Int? = null)
