package com.sw.playablead.scene.player;

import com.sw.playablead.scene.models.SceneModel;

/**
 * 专门针对场景广告处理的Player监听器
 */
public interface PlayerListener {

    /**
     * 当前场景改变
     */
    void onSceneChanged(SceneModel scene);

    /**
     * 播放完结
     */
    void onPlayCompleted();
}
