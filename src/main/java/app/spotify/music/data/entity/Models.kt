package app.spotify.music.data.entity

/**
 * One playable song. [id] is Api.stableId("track:<spotifyTrackId>"); [url] is the stream query
 * "<title> - <singer>" that SongPlayer resolves to audio. All fields default so Gson can read it.
 */
data class SongsModel(
    val id: Int = 0,
    val title: String = "",
    val singer: String = "",
    val album: String = "",
    val coverUri: String = "",
    val url: String = "",
    val spotifyTrackId: String = "",
    val explicit: Boolean = false,
)

/** An album or playlist header; [artists] is the artist line (or owner), [description] the text below it. */
data class AlbumsModel(
    val id: Int = 0,
    val artists: String = "",
    val coverUri: String = "",
    val name: String = "",
    val description: String = "",
)

data class ArtistsModel(
    val name: String = "",
    val id: String = "",
    val coverUri: String = "",
)

/** A row of an artist's popular tracks. */
data class ArtistTrackUi(val song: SongsModel = SongsModel())

enum class LibraryKind { PLAYLIST, ALBUM, ARTIST, SHOW }

/** A row of the library: a playlist (remote or local), a saved album, a followed artist or a show. */
data class LibraryEntry(
    val spotifyId: String = "",
    val name: String = "",
    val subtitle: String = "",
    val coverUri: String = "",
    val isPlaylist: Boolean = false,
    val isLocal: Boolean = false,
    val kind: LibraryKind = LibraryKind.PLAYLIST,
    /** Album artist (for albumRoute); blank for other kinds. */
    val artist: String = "",
)

/** A podcast show. */
data class PodcastModel(
    val id: String = "",
    val name: String = "",
    val publisher: String = "",
    val coverUri: String = "",
    val description: String = "",
)

/** A browse category (Home → Category). */
data class CategoryModel(
    val id: String = "",
    val name: String = "",
    val coverUri: String = "",
)

data class SearchResults(
    val songs: List<SongsModel> = emptyList(),
    val albums: List<AlbumsModel> = emptyList(),
    val artists: List<ArtistsModel> = emptyList(),
    val podcasts: List<PodcastModel> = emptyList(),
    val episodes: List<SongsModel> = emptyList(),
)

data class AlbumDetails(val album: AlbumsModel = AlbumsModel(), val songs: List<SongsModel> = emptyList())

data class ArtistDetails(
    val artist: ArtistsModel = ArtistsModel(),
    val topTracks: List<ArtistTrackUi> = emptyList(),
    val releases: List<AlbumsModel> = emptyList(),
)

data class ShowDetails(val show: PodcastModel = PodcastModel(), val episodes: List<SongsModel> = emptyList())
