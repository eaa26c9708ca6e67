package app.spotify.music.data.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import app.spotify.music.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal val gson = Gson()

internal fun prefs(context: Context): SharedPreferences =
    context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

internal inline fun <reified T> readJson(context: Context, key: String, default: T): T =
    prefs(context).getString(key, null)?.let { runCatching { gson.fromJson<T>(it, object : TypeToken<T>() {}.type) }.getOrNull() } ?: default

internal fun writeJson(context: Context, key: String, value: Any?) =
    prefs(context).edit().putString(key, gson.toJson(value)).apply()

enum class StreamQuality(@StringRes val labelRes: Int) {
    LOW(R.string.quality_low), NORMAL(R.string.quality_normal), HIGH(R.string.quality_high), LOSSLESS(R.string.quality_lossless)
}

private fun quality(context: Context, key: String) =
    runCatching { StreamQuality.valueOf(prefs(context).getString(key, null)!!) }.getOrDefault(StreamQuality.HIGH)

fun getWifiQuality(context: Context) = quality(context, "wifi_quality")
fun setWifiQuality(context: Context, q: StreamQuality) = prefs(context).edit().putString("wifi_quality", q.name).apply()
fun getCellularQuality(context: Context) = quality(context, "cell_quality")
fun setCellularQuality(context: Context, q: StreamQuality) = prefs(context).edit().putString("cell_quality", q.name).apply()
fun getDownloadQuality(context: Context) = quality(context, "download_quality")
fun setDownloadQuality(context: Context, q: StreamQuality) = prefs(context).edit().putString("download_quality", q.name).apply()

fun getCrossfadeMs(context: Context): Float = prefs(context).getFloat("crossfade_ms", 0f)
fun setCrossfadeMs(context: Context, ms: Float) = prefs(context).edit().putFloat("crossfade_ms", ms).apply()

fun isVideoFallbackEnabled(context: Context) = prefs(context).getBoolean("video_fallback", false)
fun setVideoFallbackEnabled(context: Context, on: Boolean) = prefs(context).edit().putBoolean("video_fallback", on).apply()

fun isAutoPlayEnabled(context: Context) = prefs(context).getBoolean("auto_play", false)
fun setAutoPlayEnabled(context: Context, on: Boolean) = prefs(context).edit().putBoolean("auto_play", on).apply()

fun getUpdateRepoUrl(context: Context): String = prefs(context).getString("update_repo_url", "")!!
fun setUpdateRepoUrl(context: Context, url: String) = prefs(context).edit().putString("update_repo_url", url).apply()

fun isDeezerEnabled(context: Context) = prefs(context).getBoolean("deezer_enabled", false)
fun setDeezerEnabled(context: Context, on: Boolean) = prefs(context).edit().putBoolean("deezer_enabled", on).apply()
/** The Deezer sign-in cookie (arl). */
fun getDeezerArl(context: Context): String = prefs(context).getString("deezer_arl", "")!!
fun setDeezerArl(context: Context, arl: String) = prefs(context).edit().putString("deezer_arl", arl).apply()

object BackupPref {
    fun getDirectoryUri(context: Context): String? = prefs(context).getString("backup_dir_uri", null)
    fun setDirectoryUri(context: Context, uri: String?) = prefs(context).edit().putString("backup_dir_uri", uri).apply()
    fun isAutoBackupEnabled(context: Context) = prefs(context).getBoolean("auto_backup", false)
    fun setAutoBackupEnabled(context: Context, on: Boolean) = prefs(context).edit().putBoolean("auto_backup", on).apply()
}

enum class AudioProviderOrderItem(@StringRes val displayNameRes: Int) {
    AMAZON(R.string.provider_amazon), QOBUZ(R.string.provider_qobuz), TIDAL(R.string.provider_tidal),
    DEEZER(R.string.provider_deezer), SPOTIFLAC(R.string.provider_spotiflac),
    SOUNDCLOUD(R.string.provider_soundcloud), YOUTUBE_MUSIC(R.string.provider_youtube_music)
}

/** Every provider in the user's priority order (enabled or not). */
fun getAudioProviderOrder(context: Context): List<AudioProviderOrderItem> {
    val saved = readJson(context, "provider_order", emptyList<String>())
        .mapNotNull { name -> AudioProviderOrderItem.entries.find { it.name == name } }
    return saved + AudioProviderOrderItem.entries.filter { it !in saved }
}
fun setAudioProviderOrder(context: Context, order: List<AudioProviderOrderItem>) =
    writeJson(context, "provider_order", order.map { it.name })

fun isAudioProviderEnabled(context: Context, item: AudioProviderOrderItem) =
    item.name !in readJson(context, "provider_disabled", emptyList<String>())
fun setAudioProviderEnabled(context: Context, item: AudioProviderOrderItem, on: Boolean) {
    val off = readJson(context, "provider_disabled", emptyList<String>()) - item.name
    writeJson(context, "provider_disabled", if (on) off else off + item.name)
}

fun getEnabledAudioProviderOrder(context: Context): List<AudioProviderOrderItem> =
    getAudioProviderOrder(context).filter { isAudioProviderEnabled(context, it) }
