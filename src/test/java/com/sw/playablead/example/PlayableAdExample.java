/*
 * Runs the SDK end to end on a folder of real MP4 files, printing each scene and each broadcast
 * event. main checks the folder, then runs the showAd test through JUnit so that Robolectric sets
 * up Android. The test builds a model with one scene per file in name order and registers a
 * receiver for the callback action. It asks the manager to show the ad, builds the activity from
 * the Intent that showAd started, lets the chosen seconds pass, presses back and tears the
 * activity down.
 */
package com.sw.playablead.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;

import com.sw.playablead.business.PlayableAdManager;
import com.sw.playablead.scene.models.PlayableAdModel;
import com.sw.playablead.scene.models.SceneModel;
import com.sw.playablead.scene.view.PlayableActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The example start: an app's part (the ad, its receiver, showAd) and Android's part (starting
 * PlayableActivity, time passing, a back key, the end) under Robolectric, on a folder of MP4 files.
 * mvn -q test-compile exec:exec -Dplayable.dir=FOLDER -Dplayable.seconds=N
 */
@RunWith(RobolectricTestRunner.class)
public class PlayableAdExample {

    private static String[] sceneFiles(File dir) {
        // Only names ending in .mp4, in any letter case, are kept. Sorting makes the scene order
        // follow the file names, since scene ids are given by position. dir.list returns null for
        // a path that is not a readable directory, and main checks for that before the test runs.
        String[] files = dir.list((folder, name) -> name.toLowerCase().endsWith(".mp4"));
        if (files != null) {
            Arrays.sort(files);
        }
        return files;
    }

    public static void main(String[] args) {
        File dir = new File(System.getProperty("playable.dir", ""));
        String[] files = sceneFiles(dir);
        if (files == null || files.length == 0) {
            System.out.println("No MP4 files in " + dir.getAbsolutePath());
            System.exit(1);
        }
        // runClasses runs the test in the same process, so the system properties from the command
        // line are still visible to the test.
        Result result = JUnitCore.runClasses(PlayableAdExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric's main thread never ends
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void showAd() {
        File dir = new File(System.getProperty("playable.dir"));
        PlayableAdModel model = new PlayableAdModel();
        model.adId = "example";
        model.callbackId = "com.sw.playablead.example.events";
        model.adType = 1;
        model.orientation = 1;
        model.scaleType = "FIT_XY";
        model.widthScale = 1f;
        model.heightScale = 1f;
        model.resourceDir = dir.getAbsolutePath();
        model.rewardTime = 5000;
        model.scenes = new ArrayList<>();
        for (String file : sceneFiles(dir)) {
            SceneModel scene = new SceneModel();
            // Ids are positions in the list, as SceneModel requires. operation stays 0, so
            // shouldStop is false and no scene waits for a gesture.
            scene.id = model.scenes.size();
            scene.fileName = file;
            model.scenes.add(scene);
            System.out.println("scene " + scene.id + ": " + file);
        }

        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String line = "event " + intent.getStringExtra("eventAction");
                for (String key : new String[] {"status", "reason"}) {
                    if (intent.hasExtra(key)) {
                        line += " " + key + "=" + intent.getStringExtra(key);
                    }
                }
                System.out.println(line);
            }
        }, new IntentFilter(model.callbackId), Context.RECEIVER_NOT_EXPORTED);
        PlayableAdManager.getInstance().addLoadedAd(model);
        PlayableAdManager.getInstance().showAd(app, model.adId);

        // Robolectric records the started Intent instead of launching the activity, so the test
        // builds the activity from it; setup drives it through create, start and resume.
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<PlayableActivity> controller =
                Robolectric.buildActivity(PlayableActivity.class, started).setup();
        int seconds = Integer.parseInt(System.getProperty("playable.seconds", "10"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));

        PlayableActivity activity = controller.get();
        // The activity tests show back being ignored until the interstitial is visible, so a short
        // run may not end the ad at this point.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Driving pause, stop and destroy and then idling the looper lets the close events be
        // broadcast and printed before main exits.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
