// Stand-in for the bundled media player library: the extractors, reduced to what the player here
// needs, the duration of an MP4 (ISO BMFF) file. See README.md.
package com.sw.playablead.exoplayer2.b.a;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class d {

    private static final int MOOV = 0x6d6f6f76;
    private static final int MVHD = 0x6d766864;

    /** The movie's duration in ms: the mvhd box's duration over its timescale. */
    public long readDurationMs(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        while (true) {
            long size = in.readInt() & 0xFFFFFFFFL;
            int type = in.readInt();
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (type == MVHD) {
                int version = in.readUnsignedByte();
                // flags, then the creation and modification times
                skip(in, 3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                return duration * 1000 / timescale;
            }
            if (size == 0) {
                // the box runs to the end of the file
                throw new IOException("no mvhd box");
            }
            if (type != MOOV) {
                // the boxes inside moov are read next, the others are passed over
                skip(in, size - header);
            }
        }
    }

    private static void skip(DataInputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                throw new EOFException();
            }
            count -= skipped;
        }
    }
}
