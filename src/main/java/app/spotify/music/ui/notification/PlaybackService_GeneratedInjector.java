/*
 * Declares the hook through which Hilt injects dependencies into PlaybackService.
 */
package app.spotify.music.ui.notification;

public interface PlaybackService_GeneratedInjector {
  void injectPlaybackService(PlaybackService playbackService);
}
