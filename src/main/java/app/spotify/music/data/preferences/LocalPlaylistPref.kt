package app.spotify.music.data.preferences

import android.content.Context
import app.spotify.music.data.entity.SongsModel

/** A playlist kept on the device only; its id starts with "local_pl_". */
data class LocalPlaylist(
    val id: String = "",
    val name: String = "",
    val coverUri: String = "",
    val songs: List<SongsModel> = emptyList(),
)

object LocalPlaylistPref {
    private const val KEY = "local_playlists"

    fun getLocalPlaylists(context: Context): List<LocalPlaylist> = readJson(context, KEY, emptyList())

    fun getLocalPlaylist(context: Context, id: String): LocalPlaylist? = getLocalPlaylists(context).find { it.id == id }

    private fun save(context: Context, list: List<LocalPlaylist>) = writeJson(context, KEY, list)

    private fun update(context: Context, id: String, change: (List<SongsModel>) -> List<SongsModel>) =
        save(context, getLocalPlaylists(context).map { p ->
            if (p.id != id) p else change(p.songs).let { s -> p.copy(songs = s, coverUri = s.firstOrNull()?.coverUri.orEmpty()) }
        })

    private fun SongsModel.matches(songId: Int, spotifyTrackId: String) =
        id == songId || (spotifyTrackId.isNotBlank() && this.spotifyTrackId == spotifyTrackId)

    /** Creates a playlist holding [song] (if given) and returns it. */
    fun createPlaylist(context: Context, name: String, song: SongsModel? = null): LocalPlaylist {
        val p = LocalPlaylist("local_pl_${System.currentTimeMillis()}", name, song?.coverUri.orEmpty(), listOfNotNull(song))
        save(context, getLocalPlaylists(context) + p)
        return p
    }

    fun isSongInPlaylist(context: Context, playlistId: String, songId: Int, spotifyTrackId: String) =
        getLocalPlaylist(context, playlistId)?.songs?.any { it.matches(songId, spotifyTrackId) } == true

    fun addSongToPlaylist(context: Context, playlistId: String, song: SongsModel) =
        update(context, playlistId) { songs -> if (songs.any { it.matches(song.id, song.spotifyTrackId) }) songs else songs + song }

    fun removeSongFromPlaylist(context: Context, playlistId: String, songId: Int, spotifyTrackId: String) =
        update(context, playlistId) { songs -> songs.filterNot { it.matches(songId, spotifyTrackId) } }
}
