package app.spotify.music.data.preferences

import android.content.Context
import app.spotify.music.data.entity.SongsModel

/** A playlist or album saved for offline use (its songs may or may not be downloaded yet). */
data class OfflineCollection(
    val id: String = "",
    val name: String = "",
    val artists: String = "",
    val coverUri: String = "",
    val songs: List<SongsModel> = emptyList(),
)

object OfflineCollectionsPref {
    private fun getCollections(context: Context): List<OfflineCollection> = readJson(context, "offline_collections", emptyList())
    fun getCollection(context: Context, id: String): OfflineCollection? = getCollections(context).find { it.id == id }
    fun saveCollection(context: Context, c: OfflineCollection) =
        writeJson(context, "offline_collections", getCollections(context).filter { it.id != c.id } + c)
}

/** A downloaded song: [fileUri] is where its audio was saved. */
data class DownloadedSong(val song: SongsModel = SongsModel(), val fileUri: String = "")

fun getDownloads(context: Context): List<DownloadedSong> = readJson(context, "downloads", emptyList())

fun isDownloaded(context: Context, id: String) = getDownloads(context).any { it.song.id.toString() == id }

fun markDownloaded(context: Context, song: SongsModel, fileUri: String) =
    writeJson(context, "downloads", getDownloads(context).filter { it.song.id != song.id } + DownloadedSong(song, fileUri))
