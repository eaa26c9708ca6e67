/*
 * Constructs LyricsViewModel for Dagger, reading a Context from the stored provider each time
 * get() runs and passing it to newInstance.
 */
package app.spotify.music.ui.viewmodel;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LyricsViewModel_Factory implements Factory<LyricsViewModel> {
  private final Provider<Context> contextProvider;

  private LyricsViewModel_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LyricsViewModel get() {
    return newInstance(contextProvider.get());
  }

  public static LyricsViewModel_Factory create(Provider<Context> contextProvider) {
    return new LyricsViewModel_Factory(contextProvider);
  }

  /**
   * Direct construction path for callers that already have a Context.
   */
  public static LyricsViewModel newInstance(Context context) {
    return new LyricsViewModel(context);
  }
}
