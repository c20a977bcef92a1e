/*
 * Drives the SDK as a host app does: a receiver collects the broadcast extras for the ad's
 * callback action, showAd is called, and the activity is built from the Intent it started. Helpers
 * reach the view tree by child index and the private playerControl field by reflection. The tests
 * then check orientation, window flags, layout size, playback, events and reward. Looper time
 * moves only through play, so every timing below is exact.
 */
package com.sw.playablead.scene.view;

import static com.sw.playablead.TestAds.ad;
import static com.sw.playablead.TestAds.play;
import static com.sw.playablead.TestAds.scene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sw.playablead.business.PlayableAdManager;
import com.sw.playablead.exoplayer2.r;
import com.sw.playablead.scene.models.PlayableAdModel;
import com.sw.playablead.scene.player.ScenePlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The SDK run as an app runs it: showAd, then the started PlayableActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlayableActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A receiver is registered on every launch and never unregistered. A test that launches twice
     * uses separate folders, so the callback actions differ, and clears events where only the
     * second ad matters.
     */
    private final List<Bundle> events = new ArrayList<>();
    private ActivityController<PlayableActivity> controller;
    private PlayableActivity activity;

    private ActivityController<PlayableActivity> launch(PlayableAdModel model) {
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getExtras());
            }
        }, new IntentFilter(model.callbackId), Context.RECEIVER_NOT_EXPORTED);
        PlayableAdManager.getInstance().addLoadedAd(model);
        // showAd returns false only when no model is stored under the adId, so this checks that
        // addLoadedAd took effect.
        assertTrue(PlayableAdManager.getInstance().showAd(app, model.adId));
        // The activity is built from the recorded Intent, and play(0) runs what setup posted, so
        // the launch event is already in events.
        Intent started = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(PlayableActivity.class, started).setup();
        activity = controller.get();
        play(0);
        return controller;
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Bundle event : events) {
            actions.add(event.getString("eventAction"));
        }
        return actions;
    }

    private Bundle lastEvent() {
        return events.get(events.size() - 1);
    }

    private PlayableView playableView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content view is the activity's root, whose black background is
        // checked below; its first child is the PlayableView.
        return (PlayableView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private r player() throws Exception {
        Field field = PlayableActivity.class.getDeclaredField("playerControl");
        field.setAccessible(true);
        // Reflection ties the tests to the field name playerControl, so renaming that field breaks
        // every player() call.
        return (r) ((ScenePlayer) field.get(activity)).getExoPlayer();
    }

    /** A finger put down on the player's view, moved by (dx, dy) and lifted. */
    private void swipe(int dx, int dy) {
        // Child 0 of PlayableView is the player's view, which carries the swipe touch listener.
        View view = playableView().getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and jump straight to the end point with no move events,
        // so dx and dy of 0 make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        play(0);
    }

    private void clickClose() {
        // Child 2 is the close button, which was added last.
        playableView().getChildAt(2).performClick();
        play(0);
    }

    private void closeActivity() {
        // Finishing is checked first; then the lifecycle is driven to destroy, and play(0)
        // delivers whatever the teardown posted.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        play(0);
    }

    @Test
    public void showAdStartsFullScreenPortraitPlayback() throws Exception {
        File dir = folder.getRoot();
        launch(ad(dir, scene(dir, 0, 1000, false, 0, 0)));

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View bg = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0xFF000000, ((ColorDrawable) bg.getBackground()).getColor());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playableView().getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_IN_PARENT));
        // 320 by 470 is the full screen taken by FIT_XY in portrait, the same numbers as the first
        // case of the size test.
        assertEquals(320, params.width);
        assertEquals(470, params.height);
        // While playing, the player object's a() is 3 and b() is true; after a close the same
        // calls give 1 and false.
        assertEquals(3, player().a());
        assertTrue(player().b());
        assertEquals(List.of("com.sw.playablead.played"), actions());
    }

    @Test
    public void intentWithoutModelFinishesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayableActivity.class);
        ActivityController<PlayableActivity> noModel =
                Robolectric.buildActivity(PlayableActivity.class, intent).create();
        assertTrue(noModel.get().isFinishing());
        noModel.destroy();
        play(0);
        assertTrue(events.isEmpty());
    }

    @Test
    public void scenesWithFilesPlayAsOneTimelineAndWaitingVideoPauses() throws Exception {
        File dir = folder.getRoot();
        // Trace: scene 0 plays from 0 to 1000 ms and scene 2 starts right after it. Scene 2 waits
        // for operation 1 and pauses about 900 ms into itself, near 1900 ms overall.
        launch(ad(dir,
                scene(dir, 0, 1000, false, 0, 0),
                scene(dir, 1, 0, false, 0, 0),
                scene(dir, 2, 1000, false, 1, 3),
                scene(dir, 3, 300, true, 0, 0)));

        play(500);
        assertEquals(0, player().d());
        // scene 1 has no file: scene 2 follows scene 0 and stops about 100 ms before its end
        play(1000);
        assertEquals(1, player().d());
        assertTrue(player().b());
        play(500);
        assertFalse(player().b());
        assertTrue(player().f() >= 890 && player().f() <= 910);

        // A rightward swipe matches operation 1 of scene 2, so playback moves to nextSceneId 3,
        // the 300 ms image. After 1000 ms it is still playing, d() has reached at least 5, and no
        // end has been reported.
        swipe(100, 0);
        play(1000);
        // the image scene loops over its windows
        assertTrue(player().b());
        assertTrue(player().d() >= 5);
        assertFalse(playableView().isInterstitialShowing());
    }

    @Test
    public void endOfLastSceneShowsInterstitial() throws Exception {
        File dir = folder.getRoot();
        launch(ad(dir, scene(dir, 0, 1000, false, 0, 0), scene(dir, 1, 500, false, 0, 0)));

        // The 1000 ms and 500 ms scenes end at 1500 ms, so the interstitial is hidden at 1400 ms
        // and shown by 1600 ms.
        play(1400);
        assertFalse(playableView().isInterstitialShowing());
        play(200);
        assertTrue(playableView().isInterstitialShowing());
    }

    @Test
    public void rightSwipeMovesOnAndWrongSwipeDoesNothing() throws Exception {
        File dir = folder.getRoot();
        launch(ad(dir, scene(dir, 0, 300, true, 1, 1), scene(dir, 1, 1000, false, 0, 0)));
        play(100);

        // A downward swipe does not match operation 1, so d() stays below 10000000, where scene 1
        // starts. A leftward swipe matches, because direction is not checked, and d() becomes
        // exactly 10000000.
        swipe(0, 100);
        play(100);
        assertTrue(player().d() < 10000000);
        swipe(-100, 0);
        play(100);
        assertEquals(10000000, player().d());
        assertTrue(player().b());

        // the interaction is over: a tap is no click any more
        swipe(0, 0);
        assertEquals(List.of("com.sw.playablead.played"), actions());
    }

    @Test
    public void tapClicksPlayingAdAndInterstitial() throws Exception {
        File dir = folder.getRoot();
        launch(ad(dir, scene(dir, 0, 500, false, 0, 0)));

        // A tap during playback sends clicked with status playing. After 600 ms the 500 ms scene
        // has ended, and a click on child 1, the interstitial, sends clicked with status
        // interstitial.
        swipe(0, 0);
        assertEquals("com.sw.playablead.clicked", lastEvent().getString("eventAction"));
        assertEquals("playing", lastEvent().getString("status"));

        play(600);
        playableView().getChildAt(1).performClick();
        play(0);
        assertEquals("com.sw.playablead.clicked", lastEvent().getString("eventAction"));
        assertEquals("interstitial", lastEvent().getString("status"));
    }

    @Test
    public void closeAfterRewardTimeRewardsAndEndsTheAd() throws Exception {
        File dir = folder.getRoot();
        // With rewardTime 1000 ms, 600 ms before the pause plus 400 ms after the resume reach it
        // exactly, so the close sends reward.
        PlayableAdModel model = ad(dir, scene(dir, 0, 5000, false, 0, 0));
        launch(model);
        View decor = activity.getWindow().getDecorView();

        // time in front of the user before a pause counts too
        play(600);
        controller.pause().resume();
        play(400);
        clickClose();
        closeActivity();

        assertEquals(List.of("com.sw.playablead.played", "com.sw.playablead.reward",
                "com.sw.playablead.close"), actions());
        // After the close, the manager no longer holds the ad. The requested orientation, the
        // system UI flags and the player's state are also reset.
        assertFalse(PlayableAdManager.getInstance().showAd(RuntimeEnvironment.getApplication(), model.adId));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(0, decor.getSystemUiVisibility());
        assertEquals(1, player().a());
        assertFalse(player().b());
    }

    @Test
    public void closeBeforeRewardTimeOrOfOtherAdTypes() throws Exception {
        // Separate folders give the two ads different adIds and callback actions.
        File dir = folder.newFolder("early");
        launch(ad(dir, scene(dir, 0, 5000, false, 0, 0)));
        // 900 ms is below the 1000 ms reward time, so noReward arrives with the reason text as its
        // second event.
        play(900);
        clickClose();
        closeActivity();
        assertEquals(List.of("com.sw.playablead.played", "com.sw.playablead.noReward",
                "com.sw.playablead.close"), actions());
        assertEquals("试玩时间不够!", events.get(1).getString("reason"));

        events.clear();
        dir = folder.newFolder("plain");
        PlayableAdModel model = ad(dir, scene(dir, 0, 5000, false, 0, 0));
        // adType 2 is not the rewarded type 1, so closing after 2000 ms sends neither reward nor
        // noReward.
        model.adType = 2;
        launch(model);
        play(2000);
        clickClose();
        closeActivity();
        assertEquals(List.of("com.sw.playablead.played", "com.sw.playablead.close"), actions());
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        play(0);
    }

    @Test
    public void keysAreSwallowedUntilInterstitialShows() throws Exception {
        File dir = folder.getRoot();
        launch(ad(dir, scene(dir, 0, 500, false, 0, 0)));

        // While the 500 ms scene plays, back neither finishes the activity nor sends an event.
        pressBack();
        assertFalse(activity.isFinishing());
        assertEquals(List.of("com.sw.playablead.played"), actions());

        // key-ups that do not close the ad reward it once
        play(600);
        // After the end, two volume-down key-ups and then back yield one reward event in total,
        // and back now finishes the activity.
        for (int i = 0; i < 2; i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        pressBack();
        assertEquals(List.of("com.sw.playablead.played", "com.sw.playablead.reward"), actions());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingPausesPlaybackAndTrialTime() throws Exception {
        File dir = folder.getRoot();
        launch(ad(dir, scene(dir, 0, 5000, false, 0, 0)));

        play(600);
        controller.pause();
        // While the activity is paused for 3000 ms, f() stays where it was and nothing is added to
        // the trial time.
        long position = player().f();
        play(3000);
        assertFalse(player().b());
        assertEquals(position, player().f());

        controller.resume();
        assertTrue(player().b());
        play(200);
        clickClose();
        // 800 ms in front of the user are less than the reward time of 1000 ms
        assertEquals("com.sw.playablead.noReward", lastEvent().getString("eventAction"));
    }

    @Test
    public void sceneThatPausedItselfStaysPausedAfterResume() throws Exception {
        File dir = folder.getRoot();
        launch(ad(dir, scene(dir, 0, 1000, false, 0, 0), scene(dir, 1, 1000, false, 2, 0)));

        // After 2000 ms, the 1000 ms scene 1, which waits for operation 2, has paused itself near
        // its end. Pausing and resuming the activity must not restart it.
        play(2000);
        assertFalse(player().b());
        controller.pause().resume();
        assertFalse(player().b());
    }

    @Test
    @Config(qualifiers = "land")
    public void sizeFollowsScaleTypeOrientationAndAspectRatio() throws Exception {
        // FIT_XY in portrait on a landscape screen takes the screen turned upright
        File dir = folder.newFolder("fit");
        launch(ad(dir, scene(dir, 0, 1000, false, 0, 0)));
        // The landscape qualifier makes the first launch portrait on a sideways screen, giving 320
        // wide and 470 high.
        assertEquals(320, playableView().getLayoutParams().width);
        assertEquals(470, playableView().getLayoutParams().height);

        // portrait: the screen turned upright and scaled, then the width cut to the aspect ratio
        dir = folder.newFolder("portrait");
        PlayableAdModel model = ad(dir, scene(dir, 0, 1000, false, 0, 0));
        model.scaleType = "CENTER";
        model.widthScale = 0.5f;
        launch(model);
        // Worked numbers: 160 is 320 times widthScale 0.5, and 160 / 320 equals the 0.5 aspect
        // ratio.
        assertEquals(160, playableView().getLayoutParams().width);
        assertEquals(320, playableView().getLayoutParams().height);

        // landscape on a landscape screen: scaled, then the height cut to the inverse aspect ratio
        dir = folder.newFolder("landscape");
        model = ad(dir, scene(dir, 0, 1000, false, 0, 0));
        model.scaleType = "CENTER";
        model.orientation = 0;
        launch(model);
        // 470 wide at scale 1, and 235 is 470 times 0.5.
        assertEquals(470, playableView().getLayoutParams().width);
        assertEquals(235, playableView().getLayoutParams().height);

        // FIT_XY in landscape on a portrait screen takes the screen turned sideways
        RuntimeEnvironment.setQualifiers("port");
        dir = folder.newFolder("fit-landscape");
        model = ad(dir, scene(dir, 0, 1000, false, 0, 0));
        model.orientation = 0;
        launch(model);
        assertEquals(470, playableView().getLayoutParams().width);
        assertEquals(320, playableView().getLayoutParams().height);
    }
}
