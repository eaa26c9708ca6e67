package app.spotify.music.ui.viewmodel;

/**
* Holds the class name used as the lazy map key for {@link app.spotify.music.ui.viewmodel.ShowViewModel}.
**/
final public class ShowViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
  *  Keeps a reference to the {@link app.spotify.music.ui.viewmodel.ShowViewModel} type.
  **/
  static app.spotify.music.ui.viewmodel.ShowViewModel keepFieldType;

  /**
  *  Fully qualified name of {@link app.spotify.music.ui.viewmodel.ShowViewModel}.
  **/
  public static java.lang.String lazyClassKeyName = "app.spotify.music.ui.viewmodel.ShowViewModel";
}
