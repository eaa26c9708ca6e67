/*
 * Replaces the current player's media with a new stream URL, starting at the given position and
 * restoring whether it was playing.
 */
package app.spotify.music.di

internal class QualityStreamReload(
    private val newStreamUrl: String,
    private val positionMs: Long,
    private val wasPlaying: Boolean,
) {
    suspend fun execute() {
        val player = SongPlayer.player ?: return
        player.setMediaItem(SongPlayer.buildMediaItem(newStreamUrl, SongPlayer.streamMimeType(newStreamUrl)), positionMs)
        player.prepare()
        player.playWhenReady = wasPlaying
    }
}
