// Stand-in for the bundled media player library: a data source factory that hands on to another.
// See README.md.
package com.sw.playablead.exoplayer2.f;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class h {

    private final g upstream;

    public h(g upstream) {
        this.upstream = upstream;
    }

    public InputStream open(Uri uri) throws IOException {
        return upstream.open(uri);
    }
}
