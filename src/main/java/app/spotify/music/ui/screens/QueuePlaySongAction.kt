/*
 * Builds a click handler that queues the filtered song list, then records the chosen song as
 * playing, with its index and playlist name, and starts playback through SongPlayer.
 */
package app.spotify.music.ui.screens

import android.content.Context
import app.spotify.music.data.entity.AlbumsModel
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.di.SongPlayer
import app.spotify.music.ui.viewmodel.PlaylistViewModel

internal fun queuePlaySongAction(playlistViewModel: PlaylistViewModel, filteredSongs: List<SongsModel>, song: SongsModel, index: Int, playlist: AlbumsModel, context: Context): () -> Unit {
    return {
        playlistViewModel.updateQueue(filteredSongs)
        playlistViewModel.updateSongState(
            song.coverUri,
            song.title,
            song.singer,
            true,
            song.id,
            index,
            playlist.name
        )
        // The last argument is the text song/ followed by the song's id.
        SongPlayer.playSong(song.url, context, "song/${song.id}")
    }
}
