/*
 * Turns touches on the playable view into taps and swipes. ACTION_DOWN records the start point. On
 * UP or CANCEL, the axis with the larger movement decides the gesture: movement under touchSlop
 * counts as a tap (canSwipe(0)), otherwise horizontal (1) or vertical (2). onSwipe then gets the
 * start and end points, the direction and whether canSwipe returned true. Once canSwipe returns
 * true, the listener is dropped, so later gestures are only consumed. Example: from (100,100) to
 * (160,110) with slop 16 gives canSwipe(1) and direction 3.
 */
package com.sw.playablead.scene.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 用作专门监听视频上的滑动监听，并封装得来的滑动对象
 */
class SwipeTouchListener implements View.OnTouchListener {

    private SwipeListener  listener;
    private int            touchSlop;

    private float downX;
    private float downY;

    SwipeTouchListener(Context context, SwipeListener listener) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The casts truncate toward zero, so a movement of 15.9 px counts as 15.
                int deltaX = (int) (motionEvent.getX() - downX);
                int deltaY = (int) (motionEvent.getY() - downY);

                boolean isFinished = false;

                // When both deltas are equal, the vertical branch handles the gesture.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // 如果是小范围的移动，小于touch slop，仍然认为是单击事件
                    if (Math.abs(deltaX) < touchSlop) {
                        // A tap with no listener returns false and is not consumed, while a swipe
                        // with no listener is still consumed below.
                        if (listener == null) {  //如果为空，无法进行跳转操作
                            return false;
                        }

                        // 单击事件，没有方向性
                        isFinished = listener.canSwipe(0);
                    } else {
                        // 处理左右的滑动事件
                        // 如果处理了左右滑动事件，就不让解释为单击事件了，直接消费掉
                        // 滑动是否有意义，变成一次性的动作
                        if (listener != null) {
                            isFinished = listener.canSwipe(1);  //是否触发水平方向滑动
                        }
                    }
                } else {
                    if (Math.abs(deltaY) < touchSlop) {
                        if (listener == null) {  //如果为空，无法进行跳转操作
                            return false;
                        }

                        // 单击事件
                        isFinished = listener.canSwipe(0);
                    } else {
                        // 处理上下方向的滑动事件
                        if (listener != null) {
                            isFinished = listener.canSwipe(2);    //是否触发垂直方向滑动
                        }
                    }
                }

                // Direction uses the same slop test, so a tap always gets direction 0 and
                // operation 0.
                int direction = getDirection(deltaX, deltaY);
                // 没有方向时为0，否则为1
                int operation = direction == 0 ? 0 : 1;
                // 回调滑动操作
                if (listener != null) {
                    listener.onSwipe(downX, downY,
                            motionEvent.getX(), motionEvent.getY(), operation, direction, isFinished);
                }

                if (isFinished) {
                    // Once a gesture is accepted, later gestures reach no listener.
                    listener = null;
                }
                return true;
        }

        // MOVE and other actions are consumed without any callback.
        return true;
    }

    // 0-没有方向；1、2-垂直方向；3、4-水平方向
    int getDirection(int deltaX, int deltaY) {
        // Example: deltaX -40 and deltaY 5 with slop 16 return 4 (leftward); deltaY 30 and deltaX
        // 2 return 1.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            // 水平方向大于垂直方向
            if (Math.abs(deltaX) < touchSlop) {
                return 0;
            } else {
                if (deltaX > 0) {
                    // 往右
                    return 3;
                } else {
                    // 往左
                    return 4;
                }
            }
        } else {
            if (Math.abs(deltaY) < touchSlop) {
                return 0;
            } else {
                if (deltaY > 0) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }
    }
}
