// Stand-in for Fabric: accepts the kits and starts nothing, so nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() { }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
