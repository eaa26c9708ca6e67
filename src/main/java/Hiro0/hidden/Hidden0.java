package Hiro0.hidden;

/**
 * Native declarations only. Calling one before its code is linked throws UnsatisfiedLinkError.
 */
public class Hidden0 {
    public static native void special_clinit_0_00(Class<?> cls);

    public static native void special_clinit_1_00(Class<?> cls);

    public static native void special_clinit_2_00(Class<?> cls);
}
