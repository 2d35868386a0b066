/*
 * Static helpers that each forward one call to an Android platform API and return its result
 * unchanged.
 */
package androidx.transition;

import android.os.Binder;
import android.window.OnBackInvokedDispatcher;

import dalvik.system.DelegateLastClassLoader;

import io.flutter.embedding.android.FlutterActivity;

public final /* synthetic */ class ViewUtilsApi19$$ExternalSyntheticApiModelOutline0 {
    /**
     * Returns the activity's dispatcher for registering back-navigation callbacks.
     */
    public static /* synthetic */ OnBackInvokedDispatcher m(FlutterActivity flutterActivity) {
        return flutterActivity.getOnBackInvokedDispatcher();
    }

    /**
     * Creates a Binder tagged with the given descriptor.
     */
    public static /* synthetic */ Binder m(String descriptor) {
        return new Binder(descriptor);
    }

    /**
     * Builds a loader that searches dexPath before delegating to the given parent, reversing the
     * usual parent-first order.
     */
    public static /* synthetic */ DelegateLastClassLoader m(String dexPath, ClassLoader classLoader) {
        return new DelegateLastClassLoader(dexPath, classLoader);
    }

    /**
     * Its body is empty, so calling it has no effect.
     */
    public static /* synthetic */ void m() {
    }
}
