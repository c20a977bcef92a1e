// Stand-in for the bundled media player library (a renamed, shrunk copy that no reachable registry
// serves): the player interface. See README.md.
package com.sw.playablead.exoplayer2;

public interface f_2 {

    /** Whether the player plays when it is ready. */
    boolean b();
}
