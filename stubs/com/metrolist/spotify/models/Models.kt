// Stands in for the web-API client library's response models (com.metrolist.spotify.models), which
// no registry serves. Only the fields the project reads; all defaulted so Gson can read and write them.
package com.metrolist.spotify.models

data class SpotifyImage(val url: String = "")

data class SpotifyUser(val id: String = "", val displayName: String? = null)

data class SpotifyArtist(
    val id: String = "",
    val name: String = "",
    val images: List<SpotifyImage> = emptyList(),
)

data class SpotifyAlbum(
    val id: String = "",
    val name: String = "",
    val artists: List<SpotifyArtist> = emptyList(),
    val images: List<SpotifyImage> = emptyList(),
    val releaseDate: String = "",
)

data class SpotifyTrack(
    val id: String = "",
    val name: String = "",
    val artists: List<SpotifyArtist> = emptyList(),
    val album: SpotifyAlbum? = null,
    val durationMs: Int = 0,
    val explicit: Boolean = false,
    val isrc: String? = null,
    val popularity: Int = 0,
    /** Where the track's audio can be read (a local file:// URI in this stand-in). */
    val audioUri: String = "",
)

/** A track in a playlist or in the saved tracks; [track] is null for removed/unavailable items. */
data class SpotifyPlaylistTrack(val track: SpotifyTrack? = null)

data class SpotifyTracksRef(val total: Int = 0)

data class SpotifyPlaylist(
    val id: String = "",
    val name: String = "",
    val description: String? = null,
    val images: List<SpotifyImage> = emptyList(),
    val owner: SpotifyUser? = null,
    val tracks: SpotifyTracksRef? = null,
)

data class SpotifyPaging<T>(
    val items: List<T> = emptyList(),
    val total: Int = 0,
)

data class SpotifySearchResult(
    val tracks: SpotifyPaging<SpotifyTrack>? = null,
    val albums: SpotifyPaging<SpotifyAlbum>? = null,
    val artists: SpotifyPaging<SpotifyArtist>? = null,
)

data class SpotifyShow(
    val id: String = "",
    val name: String = "",
    val publisher: String = "",
    val description: String? = null,
    val images: List<SpotifyImage> = emptyList(),
)

data class SpotifyEpisode(
    val id: String = "",
    val name: String = "",
    val description: String? = null,
    val releaseDate: String = "",
    val images: List<SpotifyImage> = emptyList(),
    val explicit: Boolean = false,
    val show: SpotifyShow? = null,
    val audioUri: String = "",
)

data class SpotifyPodcastSearchResult(
    val shows: SpotifyPaging<SpotifyShow>? = null,
    val episodes: SpotifyPaging<SpotifyEpisode>? = null,
)

data class SpotifyCategory(val id: String = "", val name: String = "", val icons: List<SpotifyImage> = emptyList())
