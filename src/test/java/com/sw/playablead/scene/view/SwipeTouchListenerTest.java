/*
 * Sends SwipeTouchListener a down event at (200, 200) and an up event offset from it, on a
 * Robolectric view. canSwipe logs each operation it is asked about in asked and answers true only
 * for the one held in allowed. onSwipe logs the operation, the direction and the finished flag in
 * swipes, which the tests read back.
 */
package com.sw.playablead.scene.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** How SwipeTouchListener tells taps from swipes and names their directions. */
@RunWith(RobolectricTestRunner.class)
public class SwipeTouchListenerTest {

    private final List<Integer> asked = new ArrayList<>();
    private final List<int[]> swipes = new ArrayList<>();
    /**
     * -1 matches no operation, so every swipe is refused until a test sets this field.
     */
    private int allowed = -1;
    private SwipeTouchListener touchListener;
    private View view;
    private int slop;

    @Before
    public void setUp() {
        view = new View(RuntimeEnvironment.getApplication());
        // The tap threshold comes from the platform's touch slop, so the tests measure against it
        // rather than a fixed pixel count.
        slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        touchListener = new SwipeTouchListener(view.getContext(), new SwipeListener() {
            @Override
            public boolean canSwipe(int operation) {
                asked.add(operation);
                return operation == allowed;
            }

            @Override
            public void onSwipe(float startX, float startY, float endX, float endY,
                                int operation, int direction, boolean isFinished) {
                swipes.add(new int[] {operation, direction, isFinished ? 1 : 0});
            }
        });
    }

    private boolean gesture(int dx, int dy) {
        // Both events share time 0 and only the up position differs, so the offset alone decides
        // the gesture.
        touchListener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        return touchListener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
    }

    private int[] lastSwipe() {
        return swipes.get(swipes.size() - 1);
    }

    @Test
    public void movementUnderTouchSlopIsTapAndAtTouchSlopIsSwipe() {
        // A move of slop - 1 gives operation 0 and direction 0, a tap. A move of exactly slop to
        // the right gives operation 1 and direction 3.
        gesture(slop - 1, 0);
        assertEquals(0, (int) asked.get(0));
        assertEquals(0, lastSwipe()[0]);
        assertEquals(0, lastSwipe()[1]);

        gesture(slop, 0);
        assertEquals(1, (int) asked.get(1));
        assertEquals(1, lastSwipe()[0]);
        assertEquals(3, lastSwipe()[1]);
    }

    @Test
    public void directionsAndTiesGoVertical() {
        gesture(0, 50);
        assertEquals(1, lastSwipe()[1]);
        gesture(0, -50);
        assertEquals(2, lastSwipe()[1]);
        gesture(50, 0);
        assertEquals(3, lastSwipe()[1]);
        gesture(-50, 0);
        assertEquals(4, lastSwipe()[1]);
        gesture(50, -50);
        // canSwipe is asked with 2 for a vertical move and 1 for a horizontal one. (50, -50) moves
        // as far across as up, and the vertical 2 wins.
        assertEquals(List.of(2, 2, 1, 1, 2), asked);
        assertEquals(2, lastSwipe()[1]);
    }

    @Test
    public void finishedGestureDropsTheListener() {
        // Only vertical swipes are allowed here, so the downward swipe is consumed and reported as
        // finished.
        allowed = 2;
        assertTrue(gesture(0, 50));
        assertEquals(1, lastSwipe()[2]);

        // taps now pass on, swipes are consumed without callbacks
        assertFalse(gesture(0, 0));
        assertTrue(gesture(0, 50));
        assertEquals(1, swipes.size());
    }
}
