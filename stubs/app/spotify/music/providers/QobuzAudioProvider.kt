// Stands in for the Qobuz lossless stream service: resolves against the local catalogue.
package app.spotify.music.providers

object QobuzAudioProvider {
    data class Query(
        val mediaId: String,
        val title: String,
        val artists: List<String>,
        val album: String?,
        val isrc: String?,
        val spotifyDurationMs: Long?,
    )

    suspend fun resolve(query: Query, hiRes: Boolean): ResolvedAudio =
        CatalogueMatch.require(query.isrc, query.title, query.artists)
}
