package app.spotify.music.ui.viewmodel;

/**
 * This string must equal the fully qualified class name, or the map lookup misses.
 */
public final class LibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.spotify.music.ui.viewmodel.LibraryViewModel";

  /**
   * A field which refers to the type represented by the key.
   */
  @SuppressWarnings("unused")
  static LibraryViewModel keepFieldType;
}
