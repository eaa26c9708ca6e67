/*
 * Declares one method for injecting a MyApplication; the root SingletonC component implements it.
 */
package app.spotify.music;

public interface MyApplication_GeneratedInjector {
    void injectMyApplication(MyApplication myApplication);
}
