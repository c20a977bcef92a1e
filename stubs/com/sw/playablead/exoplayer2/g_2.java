// Stand-in for the bundled media player library: the factory that makes a player. See README.md.
package com.sw.playablead.exoplayer2;

import android.content.Context;

public final class g_2 {

    private g_2() {
    }

    public static r a(Context context, com.sw.playablead.exoplayer2.e.b allocator) {
        return new r();
    }
}
