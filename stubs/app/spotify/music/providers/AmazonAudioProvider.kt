// Stands in for the Amazon Music lossless stream service: resolves against the local catalogue.
package app.spotify.music.providers

import android.content.Context

object AmazonAudioProvider {
    data class Query(
        val mediaId: String,
        val title: String,
        val artists: List<String>,
        val isrc: String?,
        val spotifyDurationMs: Long?,
        val quality: String,
    )

    suspend fun resolve(context: Context, query: Query): ResolvedAudio =
        CatalogueMatch.require(query.isrc, query.title, query.artists)
}
