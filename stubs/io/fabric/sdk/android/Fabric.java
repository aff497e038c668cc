// Stand-in for the Fabric SDK entry point: only remembers that it was initialized.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void with(Context context, Object... kits) {
        initialized = true;
    }
}
