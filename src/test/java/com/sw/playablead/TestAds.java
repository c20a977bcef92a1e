/*
 * Builds the fixtures the tests share: tiny MP4 files on disk, scenes that point at them, a
 * rewarded portrait ad over those scenes, and a way to move the Robolectric main looper's clock.
 * Scene files are named by scene id inside the ad's folder. The ad's id and callback action come
 * from the folder name, so an ad in a test that shows several needs its own folder.
 */
package com.sw.playablead;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sw.playablead.scene.models.PlayableAdModel;
import com.sw.playablead.scene.models.SceneModel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** Ads for the tests: scene files, scenes and models, and the main looper's clock. */
public final class TestAds {

    private TestAds() {
    }

    /** An MP4 file that holds only a movie header (moov/mvhd, version 0) of the given duration. */
    public static void writeMp4(File dir, String name, int durationMs) throws IOException {
        // 116 bytes: an 8-byte moov header plus a 108-byte mvhd box. After its header, only
        // version/flags, creation and modification times, a timescale of 1000 and the duration are
        // written; the rest stay zero. With a timescale of 1000, the duration is in milliseconds.
        ByteBuffer box = ByteBuffer.allocate(116);
        box.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII));
        box.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        box.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs);
        Files.write(new File(dir, name).toPath(), box.array());
    }

    /** A scene whose file is written with the given duration, or left missing when it is 0. */
    public static SceneModel scene(File dir, int id, int durationMs, boolean isImage,
                                   int operation, int nextSceneId) throws IOException {
        SceneModel scene = new SceneModel();
        scene.id = id;
        scene.fileName = "scene" + id + ".mp4";
        scene.isImage = isImage;
        scene.operation = operation;
        scene.nextSceneId = nextSceneId;
        // A duration of 0 leaves the file missing, which the activity test uses for a scene whose
        // file does not exist.
        if (durationMs > 0) {
            writeMp4(dir, scene.fileName, durationMs);
        }
        return scene;
    }

    /** A portrait rewarded ad over the scenes, filling the screen. */
    public static PlayableAdModel ad(File dir, SceneModel... scenes) {
        PlayableAdModel model = new PlayableAdModel();
        model.adId = dir.getName();
        model.callbackId = "test.callback." + dir.getName();
        model.adType = 1;
        model.orientation = 1;
        model.scaleType = "FIT_XY";
        // aspectRatio 0.5 and rewardTime 1000 ms are the values the size and reward tests count
        // on.
        model.aspectRatio = 0.5;
        model.widthScale = 1f;
        model.heightScale = 1f;
        model.resourceDir = dir.getAbsolutePath();
        model.scenes = Arrays.asList(scenes);
        model.rewardTime = 1000;
        return model;
    }

    /** Lets the given time pass on the main looper, running what falls due. */
    public static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
