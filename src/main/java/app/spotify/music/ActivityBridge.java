package app.spotify.music;

/**
 * State check that Hilt_MainActivity consults before each step of its set-up; above 0 runs them all.
 */
final class ActivityBridge {
    private ActivityBridge() {
    }

    static int getState() {
        return 1;
    }
}
