/*
 * Lists the device's music files. On first composition LocalFilesScreen checks the audio-read
 * permission: when it is granted the media store is queried at once, otherwise permission is
 * requested and the launcher callback runs the query if the user grants it. The result goes into
 * state that starts empty, so LibrarySongList first shows its empty notice and then the songs.
 * queryAudioFiles reads the id, title, artist and album of entries flagged as music, sorted by
 * title.
 */
package app.spotify.music.ui.screens

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.entity.SongsModel

@Composable
fun LocalFilesScreen(navController: NavController) {
    val context = LocalContext.current
    var songs by remember { mutableStateOf(emptyList<SongsModel>()) }
    // TIRAMISU and later use READ_MEDIA_AUDIO, and older releases use READ_EXTERNAL_STORAGE.
    val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE
    // If the user denies the permission, songs stays empty and the list shows only its no-songs
    // notice.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) songs = queryAudioFiles(context)
    }
    // Keyed on Unit, so the permission check or request runs once per entry into composition and
    // not on each recomposition.
    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            songs = queryAudioFiles(context)
        } else {
            launcher.launch(permission)
        }
    }
    LibrarySongList(stringResource(R.string.library_local_files), songs, navController)
}

/** The device's music files from the media store, by title; each song's url is its content URI. */
internal fun queryAudioFiles(context: Context): List<SongsModel> {
    val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.ALBUM,
    )
    val songs = mutableListOf<SongsModel>()
    // Only rows with a non-zero IS_MUSIC flag are kept. use closes the cursor afterwards, and a
    // null cursor leaves the list empty.
    context.contentResolver.query(uri, projection, "${MediaStore.Audio.Media.IS_MUSIC} != 0", null,
        "${MediaStore.Audio.Media.TITLE} ASC")?.use { c ->
        while (c.moveToNext()) {
            // Columns are read by position in projection order: 0 is the id, 1 the title, 2 the
            // artist and 3 the album.
            val id = c.getLong(0)
            songs += SongsModel(
                id = id.toInt(),
                title = c.getString(1).orEmpty(),
                singer = c.getString(2).orEmpty(),
                album = c.getString(3).orEmpty(),
                url = ContentUris.withAppendedId(uri, id).toString(),
            )
        }
    }
    return songs
}
