/*
 * Shows a playable ad full screen. initView reads a PlayableAdModel from the intent, builds a
 * ScenePlayer and a PlayableView, and sizes the view from the model's scale type, scales and
 * aspect ratio. startPlayback prepares and plays, hides system UI and switches orientation.
 * onPause and onResume pause and resume both the player and the view. The view talks back through
 * ActivityHandler messages: 4 for a click, 1 for close with a reward flag, 2 for finish. onDestroy
 * sends the close event, restores UI and orientation, and releases the player and the view.
 */
package com.sw.playablead.scene.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sw.playablead.business.PlayableAdManager;
import com.sw.playablead.exoplayer2.f_2;
import com.sw.playablead.scene.models.PlayableAdModel;
import com.sw.playablead.scene.player.PlayerControl;
import com.sw.playablead.scene.player.ScenePlayer;
import com.up.ads.tool.Helper;

import java.lang.ref.WeakReference;

/**
 * 交互广告插屏的Activity
 */
public final class PlayableActivity extends Activity {

    private PlayerControl<f_2>   playerControl;
    private PlayableView         playableView;
    private PlayableAdModel      playableModel;
    /**
     * System UI flags captured by hideSystemUi before going immersive; showSystemUi restores them.
     */
    private int                  savedSystemUiVisibility;
    /**
     * Orientation requested before startPlayback changed it; finishPlayable puts it back.
     */
    private int                  requestedOrientation;
    /**
     * Set in onPause so onResume calls playableView.resume once.
     */
    private boolean              needsRestart;
    /**
     * Set only when onPause actually paused running playback, so onResume does not start a player
     * that was already paused.
     */
    private boolean              wasPlaying;
    /**
     * Makes sendRewardResult act once, whether a key-up or the close message comes first.
     */
    private boolean              rewardHandled;
    private int                  orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        // Without a model, initView has already called finish() and left the player and the view
        // null, so playback is not started.
        if (playableModel != null) {
            startPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 隐藏系统虚拟按键
        hideSystemUi();

        //使屏幕常亮
        playableView.setKeepScreenOn(true);

        // 如果之前在播放状态，需要恢复播放状态
        if (wasPlaying) {
            // play also restarts progress polling, which stopped when playback paused.
            playerControl.play();
            wasPlaying = false;
        }

        // 如果之前被暂停过，需要恢复视图
        if (needsRestart) {
            playableView.resume();
            needsRestart = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 标记现在是需要重新start的状态
        needsRestart = true;

        playableView.setKeepScreenOn(false);
        playableView.pause();

        // 如果Activity暂停的时候是在播放状态，需要暂停播放
        if (playerControl.getPlayer() != null && playerControl.getPlayer().b()) {
            playerControl.pause();
            wasPlaying = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (playableModel != null) {
            // Same guard as onCreate: without a model there is nothing to close or release.
            finishPlayable();
        }
    }

    /**
     * 初始化交互广告，主要进行播放器的初始化
     */
    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The model arrives as a Parcelable under "playableModel" inside the "playableModelBundle"
        // extra; if either is missing, the activity finishes.
        Bundle data = getIntent().getBundleExtra("playableModelBundle");
        if (data != null && data.containsKey("playableModel")) {
            playableModel = data.getParcelable("playableModel");

            // The player is created first because PlayableView takes it, together with a handler
            // that posts back to this activity.
            playerControl = new ScenePlayer(this, playableModel);
            playableView = new PlayableView(this, playerControl, new ActivityHandler(this), playableModel);
            orientation = playableModel.orientation;

            RelativeLayout bg = new RelativeLayout(this);
            bg.setLayoutParams(
                new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            );
            bg.addView(playableView);

            // 微调交互广告的显示子视图
            playableView.adjustChildViews();
            // 布局参数设置，居中显示
            RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) playableView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            //如果指定的屏幕视频，则根据屏幕的尺寸进行调节显示效果
            int width  = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            if (TextUtils.equals(playableModel.scaleType, "FIT_XY")) {
                // FIT_XY fills the screen. Metrics that don't match the ad's orientation are
                // swapped, e.g. 1920x1080 becomes 1080x1920 for portrait.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (width > height) { //纵向与显示器竖屏要对应
                        width  = getResources().getDisplayMetrics().heightPixels;
                        height = getResources().getDisplayMetrics().widthPixels;
                    }
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    if (width < height) { //横向与显示器横屏要对应
                        width  = getResources().getDisplayMetrics().heightPixels;
                        height = getResources().getDisplayMetrics().widthPixels;
                    }
                }
                //直接全屏充满
            } else {
                float targetAspect;
                int scaledWidth;
                // Portrait example: a 1080x1920 screen with both scales at 1.0 stays 1080x1920,
                // and targetAspect equals aspectRatio.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) { //如果是竖屏，宽和高对应都对应
                    targetAspect = (float) playableModel.aspectRatio;
                    if (width <= height) {
                       // 缩放显示输入的比例
                        width  = (int) (width  * playableModel.widthScale);
                        height = (int) (height * playableModel.heightScale);
                    } else {
                        // 缩放显示输入的比例
                        scaledWidth = (int) (height * playableModel.widthScale);
                        height = (int) (width  * playableModel.heightScale);
                        width  = scaledWidth;
                    }
                } else {
                    // In landscape the target is the reciprocal, so the same aspectRatio describes
                    // width over height once the screen is turned.
                    targetAspect = 1f / (float) playableModel.aspectRatio;
                    if (width > height) {
                        // 缩放显示输入的比例
                        width  = (int) (width  * playableModel.widthScale);
                        height = (int) (height * playableModel.heightScale);
                    } else {
                        scaledWidth = (int) (height * playableModel.widthScale);
                        height = (int) (width  * playableModel.heightScale);
                        width  = scaledWidth;
                    }
                }

                float currentAspect = (width / (float) height);

                //尺寸进行调换
                if (targetAspect / currentAspect - 1f > 0) {
                    // 按width往上适配
                    height = (int) (width/ targetAspect);
                } else {
                    // 按height往上适配
                    width  = (int) (height * targetAspect);
                }
            }
            params.width  = width;
            params.height = height;
            playableView.setLayoutParams(params);

            // Only adType 1 gets the black background resource looked up by name through Helper.
            if (playableModel.adType == 1) {
                bg.setBackgroundResource(Helper.getResId(this, "color", "playable_ad_black"));
            }
            setContentView(bg);
        } else {
            finish();
        }
    }

    /**
     * prepare must come before play so the concatenated source is set when playback starts.
     */
    private void startPlayback() {
        // 播放器初始化准备
        playerControl.prepare();

        // 播放器开始播放
        playerControl.play();

        //将系统的虚拟按键隐藏
        hideSystemUi();

        //使屏幕常亮
        playableView.setKeepScreenOn(true);

        // 记录当前的屏幕方向
        requestedOrientation = getRequestedOrientation();
        // 如果请求方向不一致，进行屏幕方向的调整
        if (requestedOrientation != orientation) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // 发送播放事件
        sendPlayedEvent();
    }

    /**
     * 处理按键抬起事件
     * @param keyCode 被按下的按键的keyCode
     * @param event 按键事件信息
     */
    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // 只有插屏显示时才响应按键，并按获得奖励处理
        if (playableView.isInterstitialShowing()) {
            // While the interstitial shows, the first key-up, not only back, sends the reward
            // event. Otherwise every key is swallowed.
            sendRewardResult(true);
            return super.onKeyUp(keyCode, event);
        }

        // 直接返回，阻止系统按键事件
        return true;
    }

    /**
     * 结束播放器的播放
     */
    public void stopPlayback() {
        // Releasing the player also shuts down its polling thread.
        playerControl.release();
        playableView.setKeepScreenOn(false);
        if (playableView != null) {
            playableView.release();
        }
    }

    private void finishPlayable() {
        // 发送结束的事件
        sendCloseEvent();

        // 移除已加载的广告
        PlayableAdManager.getInstance().removeLoadedAd(playableModel.adId);

        // 显示系统按钮
        showSystemUi();

        // 恢复屏幕方向
        setRequestedOrientation(requestedOrientation);

        stopPlayback();
    }

    /**
     * 隐藏系统虚拟按键
     */
    private void hideSystemUi() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Before KitKat only the navigation bar is hidden; later versions use sticky immersive
        // flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            View decorView = getWindow().getDecorView();
            // The current flags are saved only when they differ from the immersive set, so a
            // second call from onResume does not overwrite the saved flags with the immersive
            // ones.
            if (decorView.getSystemUiVisibility() != uiOptions) {
                savedSystemUiVisibility = decorView.getSystemUiVisibility();
            }
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 显示系统虚拟按钮
     */
    private void showSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            // Restores whatever hideSystemUi saved; if it never ran, that is the field's default
            // 0.
            getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
        }
    }

    /**
     * 根据是否获得奖励发送对应的事件
     */
    private void sendRewardResult(boolean rewarded) {
        // Reward and no-reward events go out only for adType 1, and only once. Other types send
        // nothing here.
        if (playableModel.adType == 1 && !rewardHandled) {
            rewardHandled = true;
            if (rewarded) {
                // 有奖励返回策略
                sendRewardEvent();
            } else {
                // 没有奖励返回策略
                sendNoRewardEvent("试玩时间不够!");
            }
        }
    }

    /**
     * Each event bundle carries eventAction and the model and is sent with the model's callbackId
     * through PlayableAdManager.
     */
    private void sendCloseEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("eventAction", "com.sw.playablead.close");
        bundle.putParcelable("model", playableModel);
        PlayableAdManager.getInstance().sendEvent(this, playableModel.callbackId, bundle);
    }

    private void sendRewardEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("eventAction", "com.sw.playablead.reward");
        bundle.putParcelable("model", playableModel);
        PlayableAdManager.getInstance().sendEvent(this, playableModel.callbackId, bundle);
    }

    private void sendNoRewardEvent(String reason) {
        Bundle bundle = new Bundle();
        bundle.putString("eventAction", "com.sw.playablead.noReward");
        bundle.putString("reason", reason);
        bundle.putParcelable("model", playableModel);
        PlayableAdManager.getInstance().sendEvent(this, playableModel.callbackId, bundle);
    }

    private void sendPlayedEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("eventAction", "com.sw.playablead.played");
        bundle.putParcelable("model", playableModel);
        PlayableAdManager.getInstance().sendEvent(this, playableModel.callbackId, bundle);
    }

    private void sendClickedEvent() {
        String location = "playing";
        // The click status is "interstitial" while the interstitial shows, otherwise "playing".
        if (playableView.isInterstitialShowing()) {
            location = "interstitial";
        }
        Bundle bundle = new Bundle();
        bundle.putString("eventAction", "com.sw.playablead.clicked");
        bundle.putString(
                "status",
                location
        );
        bundle.putParcelable("model", playableModel);
        PlayableAdManager.getInstance().sendEvent(this, playableModel.callbackId, bundle);
    }

    private static final class ActivityHandler extends Handler {

        private WeakReference<PlayableActivity> activityRef;

        private ActivityHandler(PlayableActivity activity) {
            // Bound to the main looper, so these handlers run on the UI thread whatever thread
            // sends the message.
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activityRef != null) {
                PlayableActivity activity = activityRef.get();
                if (activity != null) {
                    switch (msg.what) {
                        // 4 sends the click event and keeps the activity open.
                        case 4:
                            // 点击事件
                            activity.sendClickedEvent();
                            break;
                        case 1:
                            // 关闭按钮，附带是否获得奖励
                            boolean hasRewarded =
                                    msg.obj != null && Boolean.parseBoolean(msg.obj.toString());
                            // Boolean.parseBoolean is true only for "true", ignoring case. Any
                            // other text or a null obj means no reward.
                            activity.sendRewardResult(hasRewarded);
                            activity.finish();
                            // After finishing, the reference is dropped so any later message to
                            // this handler does nothing.
                            activityRef.clear();
                            activityRef = null;
                            break;
                        case 2:
                            // 直接结束Activity
                            activity.finish();
                            activityRef.clear();
                            activityRef = null;
                            break;
                        default:break;
                    }
                }
            }
        }
    }
}
