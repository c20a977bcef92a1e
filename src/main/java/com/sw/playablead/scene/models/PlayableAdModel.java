/*
 * Carries everything needed to play one ad: its id, the broadcast action for events, type,
 * orientation, sizing, the folder of scene files, the ordered scenes and the play time needed for
 * a reward. It is Parcelable so it can travel in an Intent from PlayableAdManager to the activity.
 * writeToParcel and the Parcel constructor walk the fields in the same order, and the scene list
 * is nested through SceneModel.CREATOR.
 */
package com.sw.playablead.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 交互广告的数据
 */
public final class PlayableAdModel implements Parcelable {

    public String           adId;
    /**
     * 事件广播的action
     */
    public String           callbackId;
    /**
     * 广告类型：1-激励广告
     */
    public int              adType;
    /**
     * 屏幕方向：1-竖屏，0-横屏
     */
    public int              orientation;
    /**
     * "FIT_XY"为全屏充满
     */
    public String           scaleType;
    /**
     * 宽高比
     */
    public double           aspectRatio;
    public float            widthScale;
    public float            heightScale;
    /**
     * 场景文件所在的目录
     */
    public String           resourceDir;
    /**
     * Scenes are kept in order, and a scene's nextSceneId points at a position in this list. A
     * null list is written as a null marker by writeTypedList and comes back as null from
     * createTypedArrayList.
     */
    public List<SceneModel> scenes;
    /**
     * 获得奖励所需的试玩时间，单位毫秒
     */
    public long             rewardTime;

    public PlayableAdModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor.
        parcel.writeString(adId);
        parcel.writeString(callbackId);
        parcel.writeInt(adType);
        parcel.writeInt(orientation);
        parcel.writeString(scaleType);
        parcel.writeDouble(aspectRatio);
        parcel.writeFloat(widthScale);
        parcel.writeFloat(heightScale);
        parcel.writeString(resourceDir);
        // writeTypedList writes the count and then each scene's own fields without class names,
        // which is why the reader must be given SceneModel.CREATOR.
        parcel.writeTypedList(scenes);
        parcel.writeLong(rewardTime);
    }

    public static final Creator<PlayableAdModel> CREATOR = new Creator<PlayableAdModel>() {
        @Override
        public PlayableAdModel createFromParcel(Parcel parcel) {
            return new PlayableAdModel(parcel);
        }

        @Override
        public PlayableAdModel[] newArray(int i) {
            return new PlayableAdModel[i];
        }
    };

    protected PlayableAdModel(Parcel in) {
        this.adId = in.readString();
        this.callbackId = in.readString();
        this.adType = in.readInt();
        this.orientation = in.readInt();
        this.scaleType = in.readString();
        this.aspectRatio = in.readDouble();
        this.widthScale = in.readFloat();
        this.heightScale = in.readFloat();
        this.resourceDir = in.readString();
        this.scenes = in.createTypedArrayList(SceneModel.CREATOR);
        this.rewardTime = in.readLong();
    }
}
