/*
 * Base activity that runs Hilt field injection for MainActivity and owns its lazily built
 * ActivityComponentManager. Each constructor registers a context-available listener that calls
 * inject(), which uses the injected flag so injection runs at most once and then passes the
 * activity to a MainActivity_GeneratedInjector. The manager is created once under
 * componentManagerLock and backs componentManager(), generatedComponent(), saved-state setup after
 * onCreate and clearing after onDestroy. Nearly all work goes through static helpers that take the
 * instance as Object, cast it, and return early (null, false or nothing) when their guard call on
 * ActivityBridge, ComponentHelper or the odd-named classes fails.
 */
package app.spotify.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.core.app._u6e4u6dfu6e8u6e8;
import androidx.core.app.u6e5u6e4u6e7u6df;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MainActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile because componentManager_2 reads it outside the lock, so a manager stored by one
     * thread is seen fully built by others.
     */
    private volatile ActivityComponentManager componentManager;
    /**
     * Monitor for the one-time manager creation, handed out through getComponentManagerLock.
     */
    private final Object componentManagerLock = new Object();
    /**
     * Set to true at the start of inject(), so a second context-available callback does not inject
     * again.
     */
    private boolean injected = false;

    /**
     * Registering the listener here, before any context is attached, makes injection happen when
     * ComponentActivity reports its context as available.
     */
    Hilt_MainActivity() {
        initHiltIfNeeded(this);
    }

    /**
     * Passes the layout id on to ComponentActivity and registers the same injection listener as
     * the no-argument constructor.
     */
    Hilt_MainActivity(int contentLayoutId) {
        super(contentLayoutId);
        initHiltIfNeeded(this);
    }

    private void _initHiltInternal() {
        addContextListener(this, new OnContextAvailableListener() {
            @Override // androidx.activity.contextaware.OnContextAvailableListener
            public void onContextAvailable(Context context) {
                Hilt_MainActivity.this.inject();
            }
        });
    }

    /**
     * getComponentManagerHolder creates the manager if needed, so this also forces its creation;
     * reached only from postCreateInit after super.onCreate.
     */
    private void initSavedStateHandleHolders() {
        initSavedStateHandles(getComponentManagerHolder(this));
    }

    /**
     * Beyond the guard, the only effect is the cast to Activity, which throws ClassCastException
     * for a non-Activity argument.
     */
    public static void preCreateCheck(Object thiz) {
        if (ActivityBridge.getState() < 0) {
            return;
        }
        Activity activity = (Activity) thiz;
    }

    /**
     * Returns null when u6e5u6e4u6e7u6df._۟ۡۤۢۡ() is zero or more; otherwise returns the
     * per-instance lock object.
     */
    public static Object getComponentManagerLock(Object thiz) {
        if (u6e5u6e4u6e7u6df._۟ۡۤۢۡ() >= 0) {
            return null;
        }
        Hilt_MainActivity component = (Hilt_MainActivity) thiz;
        return component.componentManagerLock;
    }

    /**
     * The guard here is <= 0, not < 0 as in the other ActivityBridge checks, so a state of 0 also
     * skips saved-state setup: getState() == 0 returns at once.
     */
    public static void postCreateInit(Object thiz) {
        if (ActivityBridge.getState() <= 0) {
            return;
        }
        Hilt_MainActivity component = (Hilt_MainActivity) thiz;
        component.initSavedStateHandleHolders();
    }

    /**
     * A positive guard value yields false, which inject() reads as "not yet injected".
     */
    public static boolean isInjected(Object thiz) {
        if (u6e5u6e4u6e7u6df._۟ۡۤۢۡ() > 0) {
            return false;
        }
        Hilt_MainActivity component = (Hilt_MainActivity) thiz;
        return component.injected;
    }

    public static void initHiltIfNeeded(Object thiz) {
        if (ActivityBridge.getState() < 0) {
            return;
        }
        Hilt_MainActivity component = (Hilt_MainActivity) thiz;
        component._initHiltInternal();
    }

    /**
     * The value must be an OnContextAvailableListener; it is cast and added to the activity's
     * listener set.
     */
    public static void addContextListener(Object thiz, Object value) {
        if (u6e5u6e4u6e7u6df._۟ۡۤۢۡ() > 0) {
            return;
        }
        Hilt_MainActivity component = (Hilt_MainActivity) thiz;
        component.addOnContextAvailableListener((androidx.activity.contextaware.OnContextAvailableListener) value);
    }

    public static void initSavedStateHandles(Object thiz) {
        if (ActivityBridge.getState() < 0) {
            return;
        }
        ActivityComponentManager component = (ActivityComponentManager) thiz;
        component.initSavedStateHandleHolders();
    }

    /**
     * Despite the name, returns the manager itself through componentManager_2, creating it on
     * first use.
     */
    public static ActivityComponentManager getComponentManagerHolder(Object thiz) {
        if (ActivityBridge.getState() < 0) {
            return null;
        }
        Hilt_MainActivity component = (Hilt_MainActivity) thiz;
        return component.componentManager_2();
    }

    /**
     * Runs only when ComponentHelper.getMode() is negative; thiz is the injector and value the
     * activity to fill.
     */
    public static void injectActivity(Object thiz, Object value) {
        if (ComponentHelper.getMode() >= 0) {
            return;
        }
        MainActivity_GeneratedInjector component = (MainActivity_GeneratedInjector) thiz;
        MainActivity component2 = (MainActivity) value;
        component.injectMainActivity(component2);
    }

    public static ActivityComponentManager createComponentManagerOrNull(Object thiz) {
        if (ActivityBridge.getState() < 0) {
            return null;
        }
        Hilt_MainActivity component = (Hilt_MainActivity) thiz;
        return component.createComponentManager();
    }

    public static void preCreateCheckCompat(Object thiz) {
        if (ComponentHelper.getMode() >= 0) {
            return;
        }
        Activity activity = (Activity) thiz;
    }

    /**
     * thiz is the activity and value the default factory from the superclass;
     * DefaultViewModelFactories builds the activity's factory from both.
     */
    public static ViewModelProvider.Factory getActivityFactory(Object thiz, Object value) {
        if (_u6e4u6dfu6e8u6e8._ۤ۠ۤ۠() < 0) {
            return null;
        }
        androidx.lifecycle.ViewModelProvider.Factory component = (androidx.lifecycle.ViewModelProvider.Factory) value;
        ComponentActivity component2 = (ComponentActivity) thiz;
        return DefaultViewModelFactories.getActivityFactory(component2, component);
    }

    /**
     * Returns the same reference through UnsafeCasts; the caller then casts it to MainActivity.
     */
    public static Object unsafeCastActivity(Object thiz) {
        if (ActivityBridge.getState() < 0) {
            return null;
        }
        Object component = (Object) thiz;
        return UnsafeCasts.unsafeCast(component);
    }

    public static Object getGeneratedComponent(Object thiz) {
        if (ComponentHelper.getMode() >= 0) {
            return null;
        }
        ActivityComponentManager component = (ActivityComponentManager) thiz;
        return component.generatedComponent();
    }

    /**
     * Reads the field without creating a manager, so it can return null before the first
     * componentManager_2 call.
     */
    public static ActivityComponentManager getComponentManagerField(Object thiz) {
        if (ActivityBridge.getState() < 0) {
            return null;
        }
        Hilt_MainActivity component = (Hilt_MainActivity) thiz;
        return component.componentManager;
    }

    public static void clearSavedStateHandles(Object thiz) {
        if (ComponentHelper.getMode() >= 0) {
            return;
        }
        ActivityComponentManager component = (ActivityComponentManager) thiz;
        component.clearSavedStateHandleHolders();
    }

    /**
     * Double-checked creation: on the first call the field is null, the lock is taken, the field
     * is checked again and a new manager is stored; later calls see a non-null field and skip the
     * lock.
     */
    public final ActivityComponentManager componentManager_2() {
        if (getComponentManagerField(this) == null) {
            synchronized (getComponentManagerLock(this)) {
                if (getComponentManagerField(this) == null) {
                    // Writes the field directly; the second null check inside the lock stops two
                    // racing threads from each creating a manager.
                    componentManager = createComponentManagerOrNull(this);
                }
            }
        }
        return getComponentManagerField(this);
    }

    @Override
    public GeneratedComponentManager<?> componentManager() {
        return getComponentManagerHolder(this);
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final Object generatedComponent() {
        // The generated component is read from the lazily created manager, so this can trigger its
        // creation.
        return getGeneratedComponent(getComponentManagerHolder(this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory rather than replacing it.
        return getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * The flag is set before injecting, so a re-entrant call during injection finds it already
     * true.
     */
    protected void inject() {
        if (!isInjected(this)) {
            injected = true;
            // The injector comes from _u6e4u6dfu6e8u6e8._۟ۦۣۤ(this) and must be a
            // MainActivity_GeneratedInjector, or the cast throws ClassCastException.
            injectActivity((MainActivity_GeneratedInjector) _u6e4u6dfu6e8u6e8._۟ۦۣۤ(this),
                    (MainActivity) unsafeCastActivity(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both pre-checks run before super.onCreate, and saved-state setup runs after it, by which
        // time the context listener has triggered inject().
        preCreateCheck(this);
        preCreateCheckCompat(this);
        super.onCreate(savedInstanceState);
        postCreateInit(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing comes after super.onDestroy and goes through getComponentManagerHolder, so it
        // creates a manager if none exists yet.
        clearSavedStateHandles(getComponentManagerHolder(this));
    }
}
