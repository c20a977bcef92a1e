/*
 * Keeps ready ads in one process-wide instance keyed by adId, starts PlayableActivity for one of
 * them, and broadcasts ad events back to the host app. An ad must be added with addLoadedAd before
 * showAd can find it. The model reaches the activity parceled inside a nested Bundle, and events
 * go out as broadcasts whose action is the model's callbackId.
 */
package com.sw.playablead.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sw.playablead.scene.models.PlayableAdModel;
import com.sw.playablead.scene.view.PlayableActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 交互广告的管理器，保存已加载的广告，负责展示广告和发送事件
 */
public final class PlayableAdManager {

    private static final PlayableAdManager INSTANCE = new PlayableAdManager();

    //已加载的广告，以adId为键
    private final Map<String, PlayableAdModel> loadedAds = new HashMap<>();

    private PlayableAdManager() {
    }

    public static PlayableAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * 添加文件已准备好的广告
     */
    public synchronized void addLoadedAd(PlayableAdModel model) {
        // A second model with the same adId replaces the first, and a null model throws because
        // adId is read from it.
        loadedAds.put(model.adId, model);
    }

    public synchronized void removeLoadedAd(String adId) {
        loadedAds.remove(adId);
    }

    /**
     * 展示已加载的广告
     * @return true-已启动广告页面；false-广告未加载
     */
    public synchronized boolean showAd(Context context, String adId) {
        PlayableAdModel model = loadedAds.get(adId);
        if (model == null) {
            return false;
        }

        Bundle bundle = new Bundle();
        // The model is parceled into an inner Bundle under playableModel, and that Bundle rides in
        // the Intent as the extra playableModelBundle.
        bundle.putParcelable("playableModel", model);
        Intent intent = new Intent(context, PlayableActivity.class);
        intent.putExtra("playableModelBundle", bundle);
        // Application context 启动Activity需要新的任务栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * 以callbackId为action，向应用广播事件
     */
    public void sendEvent(Context context, String callbackId, Bundle bundle) {
        Intent intent = new Intent(callbackId);
        // setPackage keeps the broadcast inside the calling app, so only that app's receivers for
        // the callbackId action get the extras.
        intent.setPackage(context.getPackageName());
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }
}
