package Hiro0;

/**
 * Loads the native library; registerNativesForClass is usable only once it is linked.
 */
public class Loader {
    public static native void registerNativesForClass(int i, Class<?> cls);

    static {
        // Runs once, on first use of the class, so the library is loaded before any native call.
        System.loadLibrary("Hiro");
    }
}
