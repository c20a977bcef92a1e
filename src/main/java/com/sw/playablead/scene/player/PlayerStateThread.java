/*
 * Polls a PlayerControl for progress while it plays. requestQuery posts message 1, and handling it
 * runs queryState, which calls updateProgress and reposts itself after 10 ms for as long as
 * isPlaying is true. The chain stops by itself once playback stops, so another requestQuery is
 * needed to restart it. shutdown clears the handler's weak reference before quitting, so messages
 * still queued do nothing.
 */
package com.sw.playablead.scene.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sw.playablead.exoplayer2.f_2;

import java.lang.ref.WeakReference;

/**
 * 用来查询视频播放状态的线程
 */
final class PlayerStateThread extends HandlerThread {

    private PlayerControl<f_2> playerControl;

    private StateHandler handler;

    PlayerStateThread(PlayerControl<f_2> playerControl) {
        super("PlayerStateQuery");
        this.playerControl = playerControl;
        // StateHandler uses Handler's no-argument constructor, so its messages are handled on the
        // looper of the thread that runs this constructor.
        handler = new StateHandler(this);

        // 启动线程
        start();
    }

    //请求开始查询状态
    void requestQuery() {
        handler.obtainMessage(1).sendToTarget();
    }

    //如果正在播放，就使用10毫秒的间隔来查询播放状态
    private void queryState() {
        if (playerControl != null && playerControl.isPlaying()) {
            playerControl.updateProgress();
            handler.sendEmptyMessageDelayed(1, 10);
        }
    }

    void shutdown() {
        handler.release();
        quit();
    }

    /**
     * 消息处理器
     */
    private final static class StateHandler extends Handler {

        private WeakReference<PlayerStateThread> threadRef;

        StateHandler(PlayerStateThread thread) {
            this.threadRef = new WeakReference<>(thread);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 只处理状态查询的消息
            if (msg.what != 1) {
                return ;
            }

            if (threadRef != null && threadRef.get() != null) {
                // 查询状态
                threadRef.get().queryState();
            }
        }

        void release() {
            threadRef.clear();
        }
    }
}
