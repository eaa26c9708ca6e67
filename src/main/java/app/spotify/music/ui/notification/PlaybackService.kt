package app.spotify.music.ui.notification

import androidx.media3.session.MediaSession
import app.spotify.music.di.SongPlayer
import dagger.hilt.android.AndroidEntryPoint

/** Media-session service over SongPlayer.player; started when playback starts. */
@AndroidEntryPoint
class PlaybackService : Hilt_PlaybackService() {
    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        SongPlayer.player?.let { session = MediaSession.Builder(this, it).build() }
        // A crossfade swaps the players; the session follows the one now playing.
        SongPlayer.onPlayerSwapped = { p ->
            session?.let { it.player = p } ?: run { session = MediaSession.Builder(this, p).build() }
        }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onDestroy() {
        SongPlayer.onPlayerSwapped = null
        session?.release()
        session = null
        super.onDestroy()
    }
}
