/*
 * Describes one scene: its video or image file, whether it loops as a still image, which gesture
 * it waits for, and which scene follows. PlayableView.canSwipe uses shouldStop together with
 * operation to decide whether a swipe may finish the scene. The fields are parceled in a fixed
 * order as part of PlayableAdModel.
 */
package com.sw.playablead.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 交互广告中的一个场景
 */
public final class SceneModel implements Parcelable {

    /**
     * 场景ID，即在广告场景列表中的位置
     */
    public int     id;
    /**
     * 场景文件名，位于广告的resourceDir中
     */
    public String  fileName;
    /**
     * 是否为静态图，静态图会一直循环播放，直到用户操作
     */
    public boolean isImage;
    /**
     * 场景等待的操作：0-没有动作，1-水平，2-垂直
     */
    public int     operation;
    /**
     * 操作之后进入的场景ID
     */
    public int     nextSceneId;

    public SceneModel() {
    }

    /**
     * 是否需要停下来等待用户操作
     */
    public boolean shouldStop() {
        // Any operation other than 0 counts as waiting, including values other than 1 and 2.
        // canSwipe also requires the swipe's operation to equal this value.
        return operation != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor.
        parcel.writeInt(id);
        parcel.writeString(fileName);
        // The flag is written as a single byte, and the reader treats any non-zero byte as true.
        parcel.writeByte(isImage ? (byte) 1 : (byte) 0);
        parcel.writeInt(operation);
        parcel.writeInt(nextSceneId);
    }

    public static final Creator<SceneModel> CREATOR = new Creator<SceneModel>() {
        @Override
        public SceneModel createFromParcel(Parcel parcel) {
            return new SceneModel(parcel);
        }

        @Override
        public SceneModel[] newArray(int i) {
            return new SceneModel[i];
        }
    };

    protected SceneModel(Parcel in) {
        this.id = in.readInt();
        this.fileName = in.readString();
        this.isImage = in.readByte() != 0;
        this.operation = in.readInt();
        this.nextSceneId = in.readInt();
    }
}
