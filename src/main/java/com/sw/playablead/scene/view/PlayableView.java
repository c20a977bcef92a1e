/*
 * Stacks the player's view, a hidden interstitial placeholder and a close button in one
 * RelativeLayout. It turns taps, clicks and player callbacks into handler messages, and finished
 * swipes into scene jumps on the player. currentScene, set by onSceneChanged, is what canSwipe and
 * onSwipe read. Trial time is kept in two parts: pause and resume must alternate, so that
 * playedTime plus the running stretch since resumedAt is the time in front of the user, which
 * close compares with rewardTime.
 */
package com.sw.playablead.scene.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sw.playablead.exoplayer2.f_2;
import com.sw.playablead.scene.models.PlayableAdModel;
import com.sw.playablead.scene.models.SceneModel;
import com.sw.playablead.scene.player.PlayerControl;
import com.sw.playablead.scene.player.PlayerListener;

/**
 * 交互广告的视图：播放器、关闭按钮和结束后的插屏
 */
final class PlayableView extends RelativeLayout implements PlayerListener, SwipeListener {

    private PlayerControl<f_2> playerControl;
    private Handler            handler;
    private PlayableAdModel    model;
    private View               playerView;
    private View               interstitialView;
    private Button             closeButton;
    //当前Scene
    private volatile SceneModel currentScene;
    //已累计的试玩时间
    private long               playedTime;
    //最近一次开始计时的时间
    private long               resumedAt;

    PlayableView(Context context, PlayerControl<f_2> playerControl, Handler handler, PlayableAdModel model) {
        super(context);
        this.playerControl = playerControl;
        this.handler = handler;
        this.model = model;

        playerView = playerControl.getView();
        playerView.setOnTouchListener(new SwipeTouchListener(context, this));
        // Child order matters: player at 0, interstitial at 1, close button at 2. They are drawn
        // in that order so the button sits on top, and the tests find the children by these
        // indexes.
        addView(playerView);

        // 插屏的占位视图，点击也按点击广告处理
        interstitialView = new View(context);
        interstitialView.setBackgroundColor(Color.rgb(0x30, 0x50, 0xA0));
        interstitialView.setVisibility(GONE);
        interstitialView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayableView.this.handler.obtainMessage(4).sendToTarget();
            }
        });
        addView(interstitialView);

        closeButton = new Button(context);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        addView(closeButton);

        playerControl.setListener(this);
        // Timing starts at construction, so the trial clock runs before any resume call.
        resumedAt = SystemClock.uptimeMillis();
    }

    /**
     * 布局子视图：播放器和插屏充满，关闭按钮在右上角
     */
    void adjustChildViews() {
        playerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        interstitialView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(params);
    }

    boolean isInterstitialShowing() {
        return interstitialView.getVisibility() == VISIBLE;
    }

    /**
     * 暂停试玩计时
     */
    void pause() {
        // Must alternate with resume: a second pause without a resume would add the same stretch
        // again, because resumedAt is left unchanged.
        playedTime += SystemClock.uptimeMillis() - resumedAt;
    }

    /**
     * 恢复试玩计时
     */
    void resume() {
        resumedAt = SystemClock.uptimeMillis();
    }

    void release() {
        removeAllViews();
    }

    private void close() {
        // For rewarded ads, the stretch since resumedAt is added without changing playedTime.
        // Example: 600 ms played, a pause, then 400 ms since resume gives 1000, which reaches a
        // rewardTime of 1000. The result goes as the string true or false in message 1.
        if (model.adType == 1) {
            // 激励广告，附带是否获得奖励
            boolean rewarded = playedTime + SystemClock.uptimeMillis() - resumedAt >= model.rewardTime;
            handler.obtainMessage(1, String.valueOf(rewarded)).sendToTarget();
        } else {
            handler.obtainMessage(2).sendToTarget();
        }
    }

    @Override
    public void onSceneChanged(SceneModel scene) {
        // currentScene is volatile, so this write is seen by canSwipe and onSwipe without locking.
        currentScene = scene;
    }

    @Override
    public void onPlayCompleted() {
        interstitialView.setVisibility(VISIBLE);
    }

    @Override
    public boolean canSwipe(int operation) {
        SceneModel scene = currentScene;
        return scene != null && scene.shouldStop() && scene.operation == operation;
    }

    @Override
    public void onSwipe(float startX, float startY, float endX, float endY,
                        int operation, int direction, boolean isFinished) {
        // A finished swipe assumes canSwipe accepted it, since currentScene is read here without a
        // null check. The direction is never looked at, so only the operation decides whether a
        // swipe counts.
        if (isFinished) {
            // 完成交互，进入下一个场景
            int nextSceneId = currentScene.nextSceneId;
            playerControl.setSceneId(nextSceneId);
            playerControl.seekToScene(nextSceneId);
            playerControl.play();
        } else if (operation == 0) {
            // 单击事件
            handler.obtainMessage(4).sendToTarget();
        }
    }
}
