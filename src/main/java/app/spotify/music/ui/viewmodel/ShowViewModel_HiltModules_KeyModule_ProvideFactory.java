package app.spotify.music.ui.viewmodel;

import dagger.internal.Factory;

public final class ShowViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ShowViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ShowViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ShowViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShowViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
