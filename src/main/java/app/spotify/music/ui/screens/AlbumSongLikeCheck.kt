/*
 * Refreshes a liked flag: when invoked as a suspending block, it ignores the scope it is given,
 * asks isSongLiked about the song's id as a string, and writes the answer into the shared
 * MutableState.
 */
package app.spotify.music.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.isSongLiked
import kotlinx.coroutines.CoroutineScope

internal class AlbumSongLikeCheck(
    private val context: Context,
    private val songModel: SongsModel,
    private val isLikedState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        isLikedState.value = isSongLiked(context, songModel.id.toString())
    }
}
