package com.sw.playablead.scene.view;

/**
 * 滑动监听器
 */
interface SwipeListener {

    /**
     * 是否允许滑动
     * @param operation 滑动的动作：0-没有动作，1-水平，2-垂直
     * @return true-允许滑动; false-不允许
     */
    boolean canSwipe(int operation);

    /**
     * 开始发生滑动事件
     * @param startX 滑动事件开始X坐标
     * @param startY 滑动事件开始Y坐标
     * @param endX 滑动事件结束X坐标
     * @param endY 滑动事件结束Y坐标
     * @param operation 滑动事件类型：0-没有动作，1-有方向的滑动
     * @param direction 滑动的方向：0-没有方向，1、2-垂直方向，3、4-水平方向
     * @param isFinished 是否结束
     */
    void onSwipe(float startX,  float startY,
                 float endX,    float endY,
                 int operation, int direction,
                 boolean isFinished);
}
