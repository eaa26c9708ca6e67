package app.spotify.music.ui.viewmodel;

/**
 * This string must equal the fully qualified class name, or the map lookup misses.
 */
public final class PlaylistViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "app.spotify.music.ui.viewmodel.PlaylistViewModel";

  /**
   * A field which refers to the type represented by the key.
   */
  @SuppressWarnings("unused")
  static PlaylistViewModel keepFieldType;
}
