package app.spotify.music.data.preferences

import android.content.Context
import androidx.annotation.StringRes
import app.spotify.music.R
import app.spotify.music.data.entity.SongsModel

/** Liked song ids (SongsModel.id as text), newest first. */
fun getLikedSongIds(context: Context): List<String> = readJson(context, "liked_ids", emptyList())

fun isSongLiked(context: Context, id: String) = id in getLikedSongIds(context)

fun addLikedSongId(context: Context, id: String) =
    writeJson(context, "liked_ids", listOf(id) + (getLikedSongIds(context) - id))

fun removeLikedSongId(context: Context, id: String) =
    writeJson(context, "liked_ids", getLikedSongIds(context) - id)

/** The songs whose id is in [ids], in the order of [ids]. */
fun getSongsByIds(ids: List<String>, songs: List<SongsModel>): List<SongsModel> {
    val byId = songs.associateBy { it.id.toString() }
    return ids.mapNotNull { byId[it] }
}

enum class LikedSongsSortOption(@StringRes val labelRes: Int) {
    DATE(R.string.sort_date_added), TITLE(R.string.sort_title), ARTIST(R.string.sort_artist), ALBUM(R.string.sort_album);

    fun getDescriptiveLabel(context: Context, descending: Boolean): String = when {
        this == DATE -> context.getString(if (descending) R.string.sort_recently_added else R.string.sort_oldest_added)
        else -> context.getString(if (descending) R.string.sort_z_a else R.string.sort_a_z, context.getString(labelRes))
    }
}

fun getLikedSongsSortOption(context: Context): LikedSongsSortOption =
    runCatching { LikedSongsSortOption.valueOf(prefs(context).getString("liked_sort", null)!!) }
        .getOrDefault(LikedSongsSortOption.DATE)

fun isLikedSongsSortDescending(context: Context) = prefs(context).getBoolean("liked_sort_desc", true)

fun setLikedSongsSortOption(context: Context, option: LikedSongsSortOption, descending: Boolean) =
    prefs(context).edit().putString("liked_sort", option.name).putBoolean("liked_sort_desc", descending).apply()
