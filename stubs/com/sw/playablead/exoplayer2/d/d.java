// Stand-in for the bundled media player library: a source repeated a number of times. See README.md.
package com.sw.playablead.exoplayer2.d;

import java.io.IOException;

public final class d implements f {

    private final f source;
    private final int count;

    public d(f source, int count) {
        this.source = source;
        this.count = count;
    }

    @Override
    public void prepare() throws IOException {
        source.prepare();
    }

    @Override
    public int windowCount() {
        return source.windowCount() * count;
    }

    @Override
    public long windowDurationMs(int window) {
        return source.windowDurationMs(window % source.windowCount());
    }
}
