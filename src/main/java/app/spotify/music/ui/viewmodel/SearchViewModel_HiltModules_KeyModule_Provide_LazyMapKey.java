package app.spotify.music.ui.viewmodel;

/**
* Holds the class name used as the lazy map key for {@link app.spotify.music.ui.viewmodel.SearchViewModel}.
**/
final public class SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
  *  Keeps a reference to the {@link app.spotify.music.ui.viewmodel.SearchViewModel} type.
  **/
  static app.spotify.music.ui.viewmodel.SearchViewModel keepFieldType;

  /**
  *  Fully qualified name of {@link app.spotify.music.ui.viewmodel.SearchViewModel}.
  **/
  public static java.lang.String lazyClassKeyName = "app.spotify.music.ui.viewmodel.SearchViewModel";
}
