package app.spotify.music.di

import app.spotify.music.data.entity.SongsModel

/**
 * Runs ONE finalize step: assumes secondaryPlayer fully faded in,
* promotes it to primary via player swap, updates singleton state.
 */
internal class FinalizeCrossfadeStep(private val nextSong: SongsModel, private val nextIdx: Int) {
    suspend fun execute() {
        // Without a secondary player only the crossfade flag is cleared; the primary player and
        // the metadata stay unchanged.
        val incoming = SongPlayer.secondaryPlayer ?: run {
            SongPlayer.isCrossfading = false
            return
        }
        val old = SongPlayer.player
        // Turn off both crossfade filters before the swap.
        SongPlayer.currentPlayerFilter?.isEnabled = false
        SongPlayer.secondaryPlayerFilter?.isEnabled = false

        SongPlayer.player = incoming
        SongPlayer.currentPlayerFilter = SongPlayer.secondaryPlayerFilter
        // The secondary slots are cleared so the promoted player is held only as primary.
        SongPlayer.secondaryPlayer = null
        SongPlayer.secondaryPlayerFilter = null
        // Forces full volume wherever the last fade tick left it.
        incoming.volume = 1f

        // Update metadata
        SongPlayer.metaTitle = nextSong.title
        SongPlayer.metaArtist = nextSong.singer
        SongPlayer.metaCover = nextSong.coverUri
        SongPlayer.currentMediaId = "song/${nextSong.id}"
        SongPlayer.boundState?.songUrl = nextSong.url
        SongPlayer.boundState?.updateSongState(
            changeCover = nextSong.coverUri,
            changeTitle = nextSong.title,
            changeArtist = nextSong.singer,
            changeIsPlaying = true,
            changeSongId = nextSong.id,
            nextSongPosition = nextIdx,
            changeAlbum = nextSong.album,
        )

        // Apply the regular audio attributes and noisy-audio handling to the promoted player.
        incoming.setAudioAttributes(SongPlayer.buildAudioAttributes(), true)
        incoming.setHandleAudioBecomingNoisy(true)

        // The old player is released only after the new one is configured. Release errors are
        // swallowed so the flag reset and the swap callback still run.
        runCatching { old?.stop(); old?.release() }
        SongPlayer.isCrossfading = false
        SongPlayer.onPlayerSwapped?.invoke(incoming)
    }
}
