/*
 * Gives the playback service its dependency-injection component and fills its injected members
 * when the service is created. The component manager is built lazily, once per instance. Injection
 * runs at most once per instance, before the media-session service's own onCreate.
 */
package app.spotify.music.ui.notification;

import androidx.media3.session.MediaSessionService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Service base that owns the Hilt component manager and injects members in onCreate.
 * inject() casts this to PlaybackService, so every instance must be one.
 */
public abstract class Hilt_PlaybackService extends MediaSessionService implements GeneratedComponentManagerHolder {
    private volatile ServiceComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    Hilt_PlaybackService() {
        super();
    }

    @Override
    public void onCreate() {
        // Injects first, so subclass code that runs after super.onCreate() already sees its
        // dependencies.
        inject();
        super.onCreate();
    }

    @Override
    public final ServiceComponentManager componentManager() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check inside stops two threads from each building a manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            ((PlaybackService_GeneratedInjector) generatedComponent())
                    .injectPlaybackService(UnsafeCasts.<PlaybackService>unsafeCast(this));
        }
    }
}
