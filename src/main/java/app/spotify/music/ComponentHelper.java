package app.spotify.music;

/**
 * Mode check that Hilt_MainActivity consults before it injects or reaches its generated component;
 * below 0 lets those steps run.
 */
final class ComponentHelper {
    private ComponentHelper() {
    }

    static int getMode() {
        return -1;
    }
}
