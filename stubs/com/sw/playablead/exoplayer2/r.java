// Stand-in for the bundled media player library: the player. It renders nothing; it keeps the
// playlist clock (window and position) from the media's own durations, driven by SystemClock.
// See README.md.
package com.sw.playablead.exoplayer2;

import android.os.SystemClock;

import com.sw.playablead.exoplayer2.d.f;

import java.io.IOException;

public final class r implements f_2 {

    private static final int STATE_IDLE  = 1;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;
    private static final long TIME_UNSET = -9223372036854775807L;

    private f       source;
    private int     state = STATE_IDLE;
    private boolean playWhenReady;
    private int     window;
    private long    positionMs;
    private long    updatedAt;

    r() {
    }

    /** Sets play when ready. */
    public void a(boolean playWhenReady) {
        update();
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean b() {
        return playWhenReady;
    }

    /** The playback state: 1 idle, 3 ready, 4 ended. */
    public int a() {
        update();
        return state;
    }

    /** Prepares the player with a source; a source that can't be read leaves it idle. */
    public void a(f source) {
        try {
            source.prepare();
        } catch (IOException e) {
            this.source = null;
            state = STATE_IDLE;
            return;
        }
        this.source = source;
        window = 0;
        positionMs = 0;
        state = STATE_READY;
        updatedAt = SystemClock.uptimeMillis();
    }

    /** Releases the player. */
    public void c() {
        source = null;
        state = STATE_IDLE;
        playWhenReady = false;
    }

    /** The current window index. */
    public int d() {
        update();
        return window;
    }

    /** Seeks to a position in a window; TIME_UNSET is the window's start. */
    public void a(int window, long positionMs) {
        update();
        this.window = window;
        this.positionMs = positionMs == TIME_UNSET ? 0 : positionMs;
        if (state == STATE_ENDED) {
            state = STATE_READY;
        }
    }

    /** The duration of the current window in ms. */
    public long e() {
        update();
        return source == null ? 0 : source.windowDurationMs(window);
    }

    /** The position in the current window in ms. */
    public long f() {
        update();
        return positionMs;
    }

    private void update() {
        long now = SystemClock.uptimeMillis();
        if (playWhenReady && state == STATE_READY) {
            positionMs += now - updatedAt;
            long duration;
            while (positionMs >= (duration = source.windowDurationMs(window))) {
                if (window + 1 < source.windowCount()) {
                    positionMs -= duration;
                    window++;
                } else {
                    positionMs = duration;
                    state = STATE_ENDED;
                    break;
                }
            }
        }
        updatedAt = now;
    }
}
