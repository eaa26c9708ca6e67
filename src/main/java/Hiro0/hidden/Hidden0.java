package Hiro0.hidden;

import java.lang.invoke.LambdaForm$Hidden;

import jdk.internal.vm.annotation.Hidden;

/**
 * Native declarations only. Calling one before its code is linked throws UnsatisfiedLinkError.
 */
public class Hidden0 {
    /**
     * Marked hidden so these frames are left out of stack traces.
     */
    @Hidden
    @LambdaForm$Hidden
    public static native void special_clinit_0_00(Class<?> cls);

    @Hidden
    @LambdaForm$Hidden
    public static native void special_clinit_1_00(Class<?> cls);

    @Hidden
    @LambdaForm$Hidden
    public static native void special_clinit_2_00(Class<?> cls);
}
