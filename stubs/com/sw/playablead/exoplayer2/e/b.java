// Stand-in for the bundled media player library: the buffer allocator, which nothing here needs to
// hold. See README.md.
package com.sw.playablead.exoplayer2.e;

public final class b {
}
