/*
 * Creates ArtistViewModel for Dagger: get() asks the stored providers for an AppRepository and a
 * CurrentSongState in that order and passes both to newInstance, which calls the constructor.
 */
package app.spotify.music.ui.viewmodel;

import app.spotify.music.di.CurrentSongState;
import app.spotify.music.ui.repository.AppRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ArtistViewModel_Factory implements Factory<ArtistViewModel> {
  private final Provider<AppRepository> repositoryProvider;

  private final Provider<CurrentSongState> currentSongStateProvider;

  private ArtistViewModel_Factory(Provider<AppRepository> repositoryProvider,
      Provider<CurrentSongState> currentSongStateProvider) {
    this.repositoryProvider = repositoryProvider;
    this.currentSongStateProvider = currentSongStateProvider;
  }

  @Override
  public ArtistViewModel get() {
    // Both providers are queried on every call; whether they yield new or shared objects depends
    // on their own bindings.
    return newInstance(repositoryProvider.get(), currentSongStateProvider.get());
  }

  /**
   * Wraps the providers without resolving them.
   */
  public static ArtistViewModel_Factory create(Provider<AppRepository> repositoryProvider,
      Provider<CurrentSongState> currentSongStateProvider) {
    return new ArtistViewModel_Factory(repositoryProvider, currentSongStateProvider);
  }

  public static ArtistViewModel newInstance(AppRepository repository,
      CurrentSongState currentSongState) {
    return new ArtistViewModel(repository, currentSongState);
  }
}
