/*
 * Contributes LyricsViewModel to Hilt's ViewModel map and its class key to the key set, through
 * BindsModule and KeyModule respectively, so the two entries line up by key.
 */
package app.spotify.music.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class LyricsViewModel_HiltModules {
  private LyricsViewModel_HiltModules() {
  }

  /**
   * Abstract, with a private constructor: Dagger reads the annotations and never creates it.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(LyricsViewModel.class)
    public abstract ViewModel binds(LyricsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(LyricsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
