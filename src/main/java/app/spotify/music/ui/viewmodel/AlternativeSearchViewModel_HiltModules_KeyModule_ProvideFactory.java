/*
 * Supplies the Boolean entry of AlternativeSearchViewModel's key-set binding: get() and provide()
 * both forward to KeyModule.provide(), and create() hands out one shared instance.
 */
package app.spotify.music.ui.viewmodel;

import dagger.internal.Factory;

public final class AlternativeSearchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AlternativeSearchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AlternativeSearchViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built once, on first use of create().
   */
  private static final class InstanceHolder {
    static final AlternativeSearchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AlternativeSearchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
