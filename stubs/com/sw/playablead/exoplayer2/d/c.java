// Stand-in for the bundled media player library: one local media file, one window. See README.md.
package com.sw.playablead.exoplayer2.d;

import android.net.Uri;
import android.os.Handler;

import com.sw.playablead.exoplayer2.f.h;

import java.io.IOException;
import java.io.InputStream;

public final class c implements f {

    private final Uri uri;
    private final h dataSourceFactory;
    private final com.sw.playablead.exoplayer2.b.a.d extractorsFactory;
    private long durationMs;

    /**
     * The handler and listener are ignored in this stub, while the library's source reports load
     * events to that listener.
     */
    public c(Uri uri, h dataSourceFactory, com.sw.playablead.exoplayer2.b.a.d extractorsFactory,
             Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }

    @Override
    public void prepare() throws IOException {
        try (InputStream input = dataSourceFactory.open(uri)) {
            durationMs = extractorsFactory.readDurationMs(input);
        }
    }

    @Override
    public int windowCount() {
        return 1;
    }

    @Override
    public long windowDurationMs(int window) {
        return durationMs;
    }
}
