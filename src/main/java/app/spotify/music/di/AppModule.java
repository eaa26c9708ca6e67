package app.spotify.music.di;

import android.content.Context;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

/**
 * Provides what injected classes need that has no @Inject constructor.
 */
@Module
@InstallIn(SingletonComponent.class)
public final class AppModule {
    private AppModule() {
    }

    /**
     * The plain Context that LyricsViewModel and AlternativeSearchViewModel take.
     */
    @Provides
    static Context provideContext(@ApplicationContext Context context) {
        return context;
    }
}
