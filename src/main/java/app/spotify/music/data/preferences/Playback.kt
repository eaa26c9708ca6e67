package app.spotify.music.data.preferences

import android.content.Context
import app.spotify.music.data.entity.SongsModel

/** Remembers the playing song and its position (seconds) for the next start. */
fun saveLastPlayback(context: Context, song: SongsModel, posSec: Long) {
    writeJson(context, "last_song", song)
    prefs(context).edit().putLong("last_pos_sec", posSec).apply()
}

fun loadLastPlayback(context: Context): Pair<SongsModel, Long>? =
    readJson<SongsModel?>(context, "last_song", null)?.let { it to prefs(context).getLong("last_pos_sec", 0L) }

fun saveLastQueue(context: Context, queue: List<SongsModel>) = writeJson(context, "last_queue", queue)

fun loadLastQueue(context: Context): List<SongsModel> = readJson(context, "last_queue", emptyList())

/** Recently played songs, newest first (at most 100, no repeats). */
fun getPlayedSongs(context: Context): List<SongsModel> = readJson(context, "played_songs", emptyList())

fun addPlayedSong(context: Context, song: SongsModel) =
    writeJson(context, "played_songs", (listOf(song) + getPlayedSongs(context).filter { it.id != song.id }).take(100))
