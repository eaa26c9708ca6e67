/*
 * Reports playing or play-when-ready as true; a throwing read yields false.
 */
package app.spotify.music.di

import androidx.media3.exoplayer.ExoPlayer

internal class PlayingStateReader(private val player: ExoPlayer) {
    suspend fun execute(): Boolean = runCatching {
        player.isPlaying || player.playWhenReady
    }.getOrDefault(false)
}
