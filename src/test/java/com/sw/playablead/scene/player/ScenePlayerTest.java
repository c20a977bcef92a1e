/*
 * Tests ScenePlayer against MP4 files that carry only a duration. A waiting scene pauses near its
 * end unless it is the scene set with setSceneId, an image scene loops, and the end is reported
 * once. SceneVideoTimeLine maps window indexes to scene indexes and survives a Parcel together
 * with the model. All players in a test share the main looper, so each play call moves them
 * forward together.
 */
package com.sw.playablead.scene.player;

import static com.sw.playablead.TestAds.ad;
import static com.sw.playablead.TestAds.play;
import static com.sw.playablead.TestAds.scene;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.sw.playablead.exoplayer2.r;
import com.sw.playablead.scene.models.PlayableAdModel;
import com.sw.playablead.scene.models.SceneModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** ScenePlayer's pause before a waiting scene's end, and the timeline it maps windows with. */
@RunWith(RobolectricTestRunner.class)
public class ScenePlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ScenePlayer start(PlayableAdModel model) {
        ScenePlayer player = new ScenePlayer(RuntimeEnvironment.getApplication(), model);
        player.prepare();
        player.play();
        return player;
    }

    @Test
    public void pausesNearEndOfWaitingVideoUnlessItIsPending() throws Exception {
        File dir = folder.getRoot();
        PlayableAdModel model = ad(dir, scene(dir, 0, 1000, false, 2, 1), scene(dir, 1, 1000, false, 2, 0));
        ScenePlayer waiting = start(model);
        ScenePlayer pending = start(model);

        // scene 0 waits for a gesture but is the pending scene from the start
        play(1500);
        r player = (r) waiting.getPlayer();
        assertTrue(waiting.isPlaying());
        // At 1500 ms the player is past the 1000 ms scene 0 and still playing, with d() at 1.
        assertEquals(1, player.d());

        // Only the second player is given scene 1 through setSceneId. At 2000 ms the first has
        // paused with f() near 900, about 100 ms before the end of the 1000 ms scene 1, while the
        // second plays on.
        pending.setSceneId(1);
        play(500);
        assertFalse(waiting.isPlaying());
        assertTrue(player.f() >= 890 && player.f() <= 910);
        assertTrue(pending.isPlaying());
    }

    @Test
    public void imageSceneLoopsWithoutPause() throws Exception {
        File dir = folder.getRoot();
        // Scene 0 is a 300 ms video that does not wait; scene 1 is a 300 ms image that waits for
        // operation 1.
        ScenePlayer player = start(ad(dir, scene(dir, 0, 300, false, 0, 0), scene(dir, 1, 300, true, 1, 0)));

        play(1000);
        assertTrue(player.isPlaying());
        // After 1000 ms, d() is 3 and toSceneIndex(3) maps back to scene 1, so the image scene is
        // looping and has not paused even though it waits for a gesture.
        assertEquals(3, ((r) player.getPlayer()).d());
        assertEquals(1, player.toSceneIndex(3));
    }

    @Test
    public void endIsReportedOnce() throws Exception {
        File dir = folder.getRoot();
        // One 300 ms scene is played for 1000 ms, and onPlayCompleted must fire exactly once even
        // though the clock runs 700 ms past the end.
        ScenePlayer player = start(ad(dir, scene(dir, 0, 300, false, 0, 0)));
        final int[] completed = {0};
        player.setListener(new PlayerListener() {
            @Override
            public void onSceneChanged(SceneModel scene) {
            }

            @Override
            public void onPlayCompleted() {
                completed[0]++;
            }
        });

        play(1000);
        assertEquals(1, completed[0]);
    }

    @Test
    public void timelineMapsWindowsToScenes() {
        SceneModel video = new SceneModel();
        SceneModel image = new SceneModel();
        image.isImage = true;
        SceneVideoTimeLine timeLine = new SceneVideoTimeLine(Arrays.asList(video, image, video));

        // Expected mapping: window 0 is scene 0, windows 1 through 10000000 belong to the image
        // scene 1, and 10000001 and 10000002 fall on indexes 2 and 3. The image therefore spans
        // 10000000 windows and each video one, and index 3 lies past the three listed scenes.
        int[] windows = {0, 1, 10000000, 10000001, 10000002};
        int[] scenes = {0, 1, 1, 2, 3};
        for (int i = 0; i < windows.length; i++) {
            assertEquals(scenes[i], timeLine.findSceneIndex(windows[i]));
        }
        assertEquals(10000001, timeLine.getSegmentStart(2));
        // With value 5, nothing in {5, 7} is below it, so stayInBounds gives 0. Value 8 is above
        // both elements and gives the last index 1 without needing stayInBounds.
        assertEquals(0, ArrayUtil.binarySearch(new int[] {5, 7}, 5, false, true));
        assertEquals(1, ArrayUtil.binarySearch(new int[] {5, 7}, 8, false, false));
    }

    @Test
    public void modelsAndTimelineSurviveParcel() throws Exception {
        File dir = folder.getRoot();
        PlayableAdModel model = ad(dir, scene(dir, 0, 300, true, 2, 1), scene(dir, 1, 300, false, 0, 0));
        model.aspectRatio = 0.75;
        model.widthScale = 0.9f;
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Model and timeline go into one Parcel one after the other and are read back in the same
        // order from position 0, so each reader must consume exactly what its writer wrote.
        new SceneVideoTimeLine(model.scenes).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        PlayableAdModel copy = PlayableAdModel.CREATOR.createFromParcel(parcel);
        SceneVideoTimeLine timeLine = SceneVideoTimeLine.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertArrayEquals(new Object[] {model.adId, model.callbackId, model.adType, model.orientation,
                        model.scaleType, model.aspectRatio, model.widthScale, model.heightScale,
                        model.resourceDir, model.rewardTime},
                new Object[] {copy.adId, copy.callbackId, copy.adType, copy.orientation,
                        copy.scaleType, copy.aspectRatio, copy.widthScale, copy.heightScale,
                        copy.resourceDir, copy.rewardTime});
        SceneModel scene = copy.scenes.get(0);
        assertArrayEquals(new Object[] {0, "scene0.mp4", true, 2, 1},
                new Object[] {scene.id, scene.fileName, scene.isImage, scene.operation, scene.nextSceneId});
        assertEquals(2, copy.scenes.size());
        // Here scene 0 is the image, so it spans windows 0 to 9999999 and the video scene 1 starts
        // at 10000000, both in the copy and in the original layout.
        assertEquals(10000000, timeLine.getSegmentStart(1));
        assertEquals(1, timeLine.findSceneIndex(10000000));
    }
}
