package androidx.core.app;

/**
 * State check that Hilt_MainActivity consults before it touches its component manager lock or its
 * injected flag; below 0 lets both go ahead.
 */
public final class u6e5u6e4u6e7u6df {
    private u6e5u6e4u6e7u6df() {
    }

    public static int _۟ۡۤۢۡ() {
        return -1;
    }
}
