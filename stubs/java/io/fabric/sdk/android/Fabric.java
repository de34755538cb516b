// Stand-in for the Fabric SDK (not available here): with() keeps the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static Kit[] kits = new Kit[0];

    public static void with(Context context, Kit... given) {
        // Only stored; no kit is started.
        kits = given;
    }
}
