/*
 * Plays an ad's usable scenes as one concatenated source and reports scene changes and completion
 * to a PlayerListener. The constructor keeps only scenes whose file exists under resourceDir and
 * builds a SceneVideoTimeLine that maps positions in playableScenes to window indexes and back.
 * play starts the PlayerStateThread poll. The poll calls isPlaying, which reports completion once,
 * and updateProgress, which detects scene changes and pauses near the end of a segment that must
 * stop. prepare has to run first so the source is set and the view is attached.
 */
package com.sw.playablead.scene.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.sw.playablead.exoplayer2.d.f;
import com.sw.playablead.exoplayer2.f.g;
import com.sw.playablead.exoplayer2.f.h;
import com.sw.playablead.exoplayer2.f_2;
import com.sw.playablead.exoplayer2.g_2;
import com.sw.playablead.exoplayer2.r;
import com.sw.playablead.scene.models.PlayableAdModel;
import com.sw.playablead.scene.models.SceneModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上一片段<====>下一片段的切换，使用的是多视频拼接
 */
public class ScenePlayer implements PlayerControl<f_2> {

    private PlayableAdModel adModel;
    private com.sw.playablead.exoplayer2.ui.a_2  playerView;
    private r                        exoPlayer;
    private List<SceneModel>         playableScenes;
    //每个拼接视频的区间信息
    private SceneVideoTimeLine       timeLine;
    //上一次暂停时的窗口
    private int                      lastWindow = -1;
    //当前Scene
    private volatile SceneModel      currentScene;
    //接下来需要进入的Scene的id
    private volatile int             pendingSceneId;
    //是否已经回调过播放结束
    private boolean                  ended;

    private PlayerListener           listener;
    //状态查询线程
    private PlayerStateThread stateThread;

    @Override
    public f_2 getPlayer() {
        return getExoPlayer();
    }

    public ScenePlayer(Context context, PlayableAdModel adModel) {
        this.adModel = adModel;
        // 初始化scene列表
        playableScenes = new ArrayList<>();

        // 初始化exoplayer
        com.sw.playablead.exoplayer2.e.b allocator = new com.sw.playablead.exoplayer2.e.b();
        exoPlayer = g_2.a(context.getApplicationContext(), allocator);

        playerView = new com.sw.playablead.exoplayer2.ui.a_2(context);

        // 初始化状态查询线程
        stateThread = new PlayerStateThread(this);

        // 筛选可以使用的scene
        for (int i = 0; i < adModel.scenes.size(); i++) {
            SceneModel scene = adModel.scenes.get(i);
            // A scene is kept only when fileName is non-empty and resourceDir + separator +
            // fileName exists. Positions in playableScenes can therefore differ from positions in
            // adModel.scenes, which is why seekToScene matches by id.
            if (!TextUtils.isEmpty(scene.fileName)) {
                String url = adModel.resourceDir + File.separator + scene.fileName;
                if (new File(url).exists()) {
                    playableScenes.add(scene);
                }
            }
        }

        // Built from the same filtered list, in the same order, that buildMediaSource walks, so
        // position i names the same scene in both.
        timeLine = new SceneVideoTimeLine(playableScenes);
    }

    @Override
    public void setSceneId(int sceneId) {
        this.pendingSceneId = sceneId;
    }

    @Override
    public void play() {
        if (exoPlayer != null) {
            exoPlayer.a(true);
        }

        // 请求状态查询
        if (stateThread != null) {
            // Every play re-arms the poll, because queryState stops reposting once playback is not
            // running.
            stateThread.requestQuery();
        }
    }

    @Override
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.a(false);
        }
    }

    @Override
    public void release() {
        // Cleared before teardown so no scene or completion callback reaches the listener
        // afterwards.
        listener = null;
        if (exoPlayer != null) {
            exoPlayer.c();
        }
        if (stateThread != null) {
            stateThread.shutdown();
        }
    }

    @Override
    public void prepare() {
        // With no playable scenes, nothing is set on the player or the view.
        if (playableScenes != null   && playableScenes.size() > 0
            && exoPlayer    != null  && playerView != null) {
            f mediaSource = buildMediaSource();
            if (mediaSource != null) {
                exoPlayer.a(mediaSource);
            }
            playerView.setPlayer(exoPlayer);
        }
    }

    @Override
    public boolean isPlaying() {
        // Completion is reported from this poll; onPlayCompleted fires on the first call that sees
        // state 4.
        notifyEnded();
        if (exoPlayer != null) {
            return exoPlayer.b();
        }

        return false;
    }

    @Override
    public View getView() {
        return playerView;
    }

    @Override
    public void seekToScene(int sceneId) {
        // sceneId is used as a position in adModel.scenes, not as an id. The scene found there is
        // then matched by id among playableScenes, and if it was filtered out, nothing happens.
        SceneModel newScene = adModel.scenes.get(sceneId);

        int index = -1;
        for (int i = 0; i < playableScenes.size(); i++) {
            if (playableScenes.get(i).id == newScene.id) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            // 获取windowIndex
            int windowIndex = toWindowIndex(index);
            // 如果是不同的video才需要进行切换
            if (exoPlayer.d() != windowIndex) {
                exoPlayer.a(windowIndex, -9223372036854775807L);
            } else {
                // 如果是同一个video，并且场景id为1，需要重新seek
                if (newScene.id == 1) {
                    exoPlayer.a(windowIndex, -9223372036854775807L);
                }
            }
        }
    }

    @Override
    public synchronized void updateProgress() {
        if (exoPlayer != null) {
            //获取播放进度
            long currentPos = exoPlayer.f();
            //获取视频总时长
            long duration   = exoPlayer.e();
            //剩余时长
            long remaining  = duration - currentPos;
            //获取当前播放的是哪个片段
            int  window = exoPlayer.d();

            //根据当前播放的片段索引找到场景
            SceneModel scene = getSceneAt(toSceneIndex(window));
            if (scene != null) {
                if (currentScene == null                    //判断此场景的片段之前没有播放过，此时也会初始化currentScene = scene
                    || currentScene.id != scene.id          //此场景之前播放的场景与当前场景不是同一个场景
                    || currentScene.id == 1) {              //场景id为1时，也认为是进入了不同的场景
                   //切到不同的视频段，需要回调
                    currentScene = scene;

                    if (listener != null) {
                        listener.onSceneChanged(currentScene);
                    }
                }
            }

            //如果接近最后100ms（时长已知），并且当前窗口不是上一次暂停的窗口，
            //且即将要进入的场景不是当前场景，需要暂停播放器
            if (duration != -9223372036854775807L && remaining <= 100) {
                if (lastWindow != window) {       //一开始的赋值-1
                    // 如果Scene需要停下，并且即将进入的scene不是当前的scene，需要停止播放
                    if (scene != null && scene.shouldStop() && !scene.isImage) {
                        if (pendingSceneId != scene.id) {
                            // lastWindow is recorded before pausing, so later polls in the same
                            // window do not pause again.
                            lastWindow = window;
                            pause();
                        }
                    }
                }
            }
        }
    }

    public f_2 getExoPlayer() {
        return exoPlayer;
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    private void notifyEnded() {
        // 4为播放结束的状态
        if (exoPlayer != null
            && exoPlayer.a() == 4) {
            // 回调播放结束
            if (listener != null && !ended) {
                ended = true;
                listener.onPlayCompleted();
            }
        }
    }

    private f buildMediaSource() {
        g dataSourceFactory = new g();
        h mediaDataFactory = new h(dataSourceFactory);

        com.sw.playablead.exoplayer2.b.a.d extractorsFactory = new com.sw.playablead.exoplayer2.b.a.d();

        ArrayList<f> mediaSources
            = new ArrayList<>();
        // One source per playable scene, in list order. Images are wrapped in a d with 10000000;
        // videos are added as they are. All of them are joined into one a_2.
        for (int i = 0; i < playableScenes.size(); i++) {
            SceneModel scene = playableScenes.get(i);

            String filePath = adModel.resourceDir + File.separator + scene.fileName;
            if (scene.isImage) {
                // 如果是图片，需要额外包装一层
                Uri fileUri = Uri.parse(filePath);
                com.sw.playablead.exoplayer2.d.c mediaSource = new com.sw.playablead.exoplayer2.d.c(fileUri,
                        mediaDataFactory, extractorsFactory,
                        null, null);
                mediaSources.add(new com.sw.playablead.exoplayer2.d.d(mediaSource, 10000000));
            } else {
                // 如果是视频，直接播放视频
                Uri fileUri = Uri.parse(filePath);
                com.sw.playablead.exoplayer2.d.c mediaSource = new com.sw.playablead.exoplayer2.d.c(fileUri,
                        mediaDataFactory, extractorsFactory,null, null);
                mediaSources.add(mediaSource);
            }
        }
        return new com.sw.playablead.exoplayer2.d.a_2(
                mediaSources.toArray(new f[mediaSources.size()]));
    }

    int toWindowIndex(int sceneIndex) {
        // Example: with segment ends [1, 10000001, 10000002], scene index 2 maps to window
        // 10000001.
        return timeLine.getSegmentStart(sceneIndex);
    }

    int toSceneIndex(int windowIndex) {
        return timeLine.findSceneIndex(windowIndex);
    }

    SceneModel getSceneAt(int index) {
        // Guards against indexes outside playableScenes, including the value that toSceneIndex
        // returns for a window past the last segment.
        if (index < playableScenes.size() && index >= 0) {
            return playableScenes.get(index);
        }

        return null;
    }
}
