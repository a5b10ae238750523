/*
 * Stand-in for the part of the Android host that loads a NativeActivity's native code.
 * Robolectric has no NativeActivity support (its onCreate casts the class loader to
 * BaseDexClassLoader); this shadow runs only Activity.onCreate. The engine stand-in
 * (stubs/engine) is loaded by MainActivity's own System.loadLibrary.
 */
package org.robolectric.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject
    private NativeActivity real;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        reflector(ActivityOnCreate.class, real).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityOnCreate {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
