package com.sw.playablead.scene.player;

import android.view.View;

/**
 * 播放器控制器
 */
public interface PlayerControl<Player> {

    /**
     * 设置接下来需要进入的场景ID
     */
    void setSceneId(int sceneId);

    /**
     * 开始播放
     */
    void play();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 播放器的释放
     */
    void release();

    /**
     * 准备播放
     */
    void prepare();

    /**
     * 返回是否正在播放
     * @return true-正在播放；false-暂停或播放结束
     */
    boolean isPlaying();

    /**
     * 获取播放器View
     */
    View getView();

    /**
     * 更新进度
     */
    void updateProgress();

    /**
     * 设置Scene状态的监听器
     */
    void setListener(PlayerListener listener);

    /**
     * 跳转到指定id的scene
     */
    void seekToScene(int sceneId);

    /**
     * 获取播放器
     */
    Player getPlayer();
}
