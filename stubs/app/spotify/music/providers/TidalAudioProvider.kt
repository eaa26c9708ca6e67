// Stands in for the TIDAL lossless stream service: resolves against the local catalogue.
package app.spotify.music.providers

enum class TidalAudioQuality { FLAC, HI_RES_LOSSLESS }

object TidalAudioProvider {
    data class Query(
        val mediaId: String,
        val title: String,
        val artists: List<String>,
        val album: String?,
        val isrc: String?,
        val spotifyDurationMs: Long?,
    )

    suspend fun resolve(query: Query, maximumQuality: TidalAudioQuality): ResolvedAudio =
        CatalogueMatch.require(query.isrc, query.title, query.artists)
}
