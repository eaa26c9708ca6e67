// Stands in for the community lossless-resolver service (several lossless providers behind one
// API): resolves a track id / ISRC against the local catalogue; its provider statuses are local.
package com.metrolist.spotify

object SpotiFlac {
    data class Track(val url: String, val provider: String, val quality: Int)

    data class ProviderStatus(val name: String, val isUp: Boolean, val message: String)

    sealed class Result {
        data class Success(val track: Track) : Result()
        data class Cooldown(val message: String) : Result()
        data object NotFound : Result()
        data class Error(val message: String) : Result()
    }

    private val providers = listOf("qobuz", "tidal", "amazon", "deezer")
    private var statusCache: List<ProviderStatus>? = null

    suspend fun resolve(trackId: String, isrc: String?, hiRes: Boolean): Result {
        val track = isrc?.let { Spotify.search("isrc:$it", listOf("track"), 1).getOrNull()?.tracks?.items?.firstOrNull() }
            ?: Spotify.track(trackId).getOrNull()
        return track?.audioUri?.takeIf { it.isNotBlank() }?.let { Result.Success(Track(it, providers.first(), 16)) }
            ?: Result.NotFound
    }

    fun clearStatusCache() {
        statusCache = null
    }

    fun getProviderStatuses(): List<ProviderStatus> =
        statusCache ?: providers.map { ProviderStatus(it, true, "local catalogue") }.also { statusCache = it }
}
