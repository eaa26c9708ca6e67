/*
 * Declares the single method that fills a MainActivity's fields; ActivityC below implements it.
 */
package app.spotify.music;

public interface MainActivity_GeneratedInjector {
    void injectMainActivity(MainActivity mainActivity);
}
