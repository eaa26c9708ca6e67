package androidx.core.app;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Hilt_MainActivity's helpers for its view model factory check and its generated component.
 */
public final class _u6e4u6dfu6e8u6e8 {
    private _u6e4u6dfu6e8u6e8() {
    }

    /** 0 or above lets Hilt_MainActivity hand out Hilt's view model factory. */
    public static int _ۤ۠ۤ۠() {
        return 0;
    }

    /** The activity's generated component, which inject() casts to its injector. */
    public static Object _۟ۦۣۤ(Object activity) {
        return ((GeneratedComponentManagerHolder) activity).generatedComponent();
    }
}
