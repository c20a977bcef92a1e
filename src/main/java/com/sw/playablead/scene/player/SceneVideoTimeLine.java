/*
 * Converts between scene positions and player window indexes. Each video scene counts as one
 * window and each image scene as 10,000,000, and segmentEnds holds the running totals. For
 * example, [video, image, video] gives segmentEnds [1, 10000001, 10000002], and getSegmentStart
 * returns 0, 1 and 10000001 for them. The whole object can be written to and rebuilt from a
 * Parcel.
 */
package com.sw.playablead.scene.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.sw.playablead.scene.models.SceneModel;

import java.util.List;

/**
 * 场景视频的时间线，主要用来满足场景索引和WindowIndex之间的换算关系
 */
public final class SceneVideoTimeLine implements Parcelable {

    /**
     * 累计的窗口数
     */
    private int       cumulativeWindows;
    /**
     * 每个片段的界线
     */
    private int[]     segmentEnds;

    /**
     * 根据场景列表的数据构造时间线
     */
    public SceneVideoTimeLine(List<SceneModel> scenes) {
        // buildTimeLine adds onto cumulativeWindows, so it must run only once, on a fresh instance
        // whose counter is still 0.
        buildTimeLine(scenes);
    }

    private void buildTimeLine(List<SceneModel> scenes) {
        segmentEnds = new int[scenes.size()];
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).isImage) {
                // 如果是静态图，占用10000000个窗口
                cumulativeWindows = cumulativeWindows + 1000 * 10000;
            } else {
                cumulativeWindows += 1;//每个视频占用一个窗口
            }
            // 保存每个片段的界线
            segmentEnds[i] = cumulativeWindows;
        }
    }

    //根据窗口索引，查找此刻所在那一段视频对应的编号
    int findSceneIndex(int windowIndex) {
        // The result is one more than what ArrayUtil.binarySearch returns, so a return of -1 maps
        // to scene 0.
        int index = ArrayUtil.binarySearch(segmentEnds, windowIndex, true, false);
        return index + 1;
    }

    /**
     * 获取指定index的片段起始的窗口索引
     */
    int getSegmentStart(int index) {
        // Index 0 starts at window 0; any other index starts where the previous segment ends. A
        // negative index throws.
        return index == 0 ? 0 : segmentEnds[index - 1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(cumulativeWindows);
        parcel.writeIntArray(segmentEnds);
    }

    public static final Creator<SceneVideoTimeLine> CREATOR = new Creator<SceneVideoTimeLine>() {
        @Override
        public SceneVideoTimeLine createFromParcel(Parcel parcel) {
            return new SceneVideoTimeLine(parcel);
        }

        @Override
        public SceneVideoTimeLine[] newArray(int i) {
            return new SceneVideoTimeLine[i];
        }
    };

    /**
     * Fields are read in the same order that writeToParcel writes them.
     */
    protected SceneVideoTimeLine(Parcel in) {
        this.cumulativeWindows = in.readInt();
        this.segmentEnds = in.createIntArray();
    }
}
