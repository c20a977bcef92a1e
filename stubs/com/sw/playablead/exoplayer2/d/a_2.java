// Stand-in for the bundled media player library: sources played one after another. See README.md.
package com.sw.playablead.exoplayer2.d;

import java.io.IOException;

public final class a_2 implements f {

    private final f[] sources;

    public a_2(f... sources) {
        this.sources = sources;
    }

    @Override
    public void prepare() throws IOException {
        for (f source : sources) {
            source.prepare();
        }
    }

    @Override
    public int windowCount() {
        int count = 0;
        for (f source : sources) {
            count += source.windowCount();
        }
        return count;
    }

    @Override
    public long windowDurationMs(int window) {
        for (f source : sources) {
            if (window < source.windowCount()) {
                return source.windowDurationMs(window);
            }
            window -= source.windowCount();
        }
        throw new IndexOutOfBoundsException("window " + window);
    }
}
