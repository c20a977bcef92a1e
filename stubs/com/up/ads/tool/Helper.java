// Stand-in for com.up.ads.tool.Helper of the host ads SDK, which no reachable registry serves:
// only the member that this SDK calls.
package com.up.ads.tool;

import android.content.Context;

public final class Helper {

    private Helper() {
    }

    /** The id of resource {@code name} of {@code type} in the app's own package, 0 when there is none. */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
