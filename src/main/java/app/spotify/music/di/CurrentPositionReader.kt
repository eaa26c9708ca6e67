/*
 * Reads the player's playback position, falling back to 0 when the read throws.
 */
package app.spotify.music.di

import androidx.media3.exoplayer.ExoPlayer

internal class CurrentPositionReader(private val player: ExoPlayer) {
    suspend fun execute(): Long = runCatching { player.currentPosition }.getOrDefault(0L)
}
