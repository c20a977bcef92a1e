// Stand-in for the bundled media player library: a media source, a list of windows that each last
// as long as their media says. See README.md.
package com.sw.playablead.exoplayer2.d;

import java.io.IOException;

public interface f {

    /** Reads what the windows' durations need. */
    void prepare() throws IOException;

    int windowCount();

    long windowDurationMs(int window);
}
