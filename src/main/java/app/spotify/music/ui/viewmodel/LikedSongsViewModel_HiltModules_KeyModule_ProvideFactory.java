/*
 * Supplies the key-set value for LikedSongsViewModel to Dagger: get() and provide() both forward
 * to KeyModule.provide(), and create() returns a single shared factory.
 */
package app.spotify.music.ui.viewmodel;

import dagger.internal.Factory;

public final class LikedSongsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LikedSongsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LikedSongsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazily holds that factory; the JVM builds it on first access.
   */
  private static final class InstanceHolder {
    static final LikedSongsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LikedSongsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
