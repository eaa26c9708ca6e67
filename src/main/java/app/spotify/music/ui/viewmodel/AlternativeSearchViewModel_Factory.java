/*
 * Creates AlternativeSearchViewModel for Dagger by taking a Context from the stored provider on
 * each get() and passing it to newInstance, which calls the constructor.
 */
package app.spotify.music.ui.viewmodel;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AlternativeSearchViewModel_Factory implements Factory<AlternativeSearchViewModel> {
  private final Provider<Context> contextProvider;

  private AlternativeSearchViewModel_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AlternativeSearchViewModel get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Each call returns a new factory wrapping the given provider, without resolving it.
   */
  public static AlternativeSearchViewModel_Factory create(Provider<Context> contextProvider) {
    return new AlternativeSearchViewModel_Factory(contextProvider);
  }

  public static AlternativeSearchViewModel newInstance(Context context) {
    return new AlternativeSearchViewModel(context);
  }
}
