/*
 * Holds one sticker reference, a scene id plus a sticker id, with flags and an optional
 * StickerMessage, and passes it between Android components as a Parcelable. equals and hashCode
 * rest only on the two ids, while the matches checks and isValid also require the recommend flag.
 * Objects come from a StickerMessage, from raw ids (as PushHandler builds them from push extras),
 * or from a Parcel whose read order mirrors writeToParcel.
 */
package com.cydelor.justshot.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydelor.shop.server.response.StickerMessage;

/**
 * 推荐贴纸的Bean
 */
public class SpecialSticker implements Parcelable {
    private int sceneId;
    private int stickerId;
    private boolean sceneEnable;
    private boolean stickerEnable;
    private StickerMessage stickerMessage;
    private boolean isRecommendSticker;
    private boolean enable;
    private boolean scrollEnable;
    private boolean pending;
    private boolean displayed;

    /**
     * Reads both ids from the message and marks the sticker as recommended, so isValid holds
     * afterwards; a null message throws while its ids are read, before any field is set.
     */
    public SpecialSticker(StickerMessage message){
        this(message.getSceneId(), message.getResId(), true);
        stickerMessage = message;
    }
    public SpecialSticker(int sceneId, int stickerId) {
        this.sceneId = sceneId;
        this.stickerId = stickerId;
    }

    public SpecialSticker(int sceneId, int stickerId, boolean isRecommendSticker) {
        this(sceneId, stickerId);
        this.isRecommendSticker = isRecommendSticker;
    }

    public SpecialSticker() {
        //空构造方法
    }

    public int getSceneId() {
        return sceneId;
    }

    public int getStickerId() {
        return stickerId;
    }

    public boolean isSceneEnable() {
        return sceneEnable;
    }

    public boolean isScrollEnable() {
        return scrollEnable;
    }

    /**
     * Only a recommend sticker can match: for a plain sticker this returns false even when the ids
     * are equal, unlike equals.
     */
    public boolean matchesSceneId(int sceneId) {
        return !isRecommendSticker ? false : sceneId == getSceneId();
    }

    public boolean matchesStickerId(int stickerId) {
        return !isRecommendSticker ? false : stickerId == getStickerId();
    }

    public StickerMessage getStickerMessage() {
        return stickerMessage;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    /** A recommend sticker that came with its message. */
    public boolean isValid() {
        return isRecommendSticker && stickerMessage != null;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public boolean isNotRecommendSticker() {
        return !isRecommendSticker;
    }

    @Override
    public boolean equals(Object obj) {
        // Anything that is not a SpecialSticker, including null, goes to Object.equals and so
        // compares by identity, giving false.
        if (obj == null || !(obj instanceof SpecialSticker)) return super.equals(obj);

        SpecialSticker s = (SpecialSticker) obj;
        // Flags and message are ignored: stickers with the same scene and sticker ids are equal,
        // and hashCode stays consistent by hashing those two ids alone.
        return s.getSceneId() == getSceneId() && s.getStickerId() == getStickerId();
    }

    public boolean isRecommendSticker() {
        return isRecommendSticker;
    }

    @Override
    public int hashCode() {
        int hashCode = 4;
        // Example: sceneId 3 and stickerId 5 give 4 ^ 6 = 2, then 2 ^ 14 = 12.
        hashCode = hashCode ^ (sceneId * 2);
        hashCode = hashCode ^ (stickerId * 2 + 4);
        return hashCode;
    }

    @Override
    public String toString() {
        return "SpecialSticker{" +
                "sceneId=" + sceneId +
                ", stickerId=" + stickerId +
                ", sceneEnable=" + sceneEnable +
                ", stickerEnable=" + stickerEnable +
                ", stickerMessage=" + stickerMessage +
                ", isRecommendSticker=" + isRecommendSticker +
                ", enable=" + enable +
                ", scrollEnable=" + scrollEnable +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one for one;
        // pending and displayed are not written, so they come back false after unparceling.
        dest.writeInt(this.sceneId);
        dest.writeInt(this.stickerId);
        dest.writeByte(this.sceneEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.stickerEnable ? (byte) 1 : (byte) 0);
        // StickerMessage travels by Java serialization, so it must stay Serializable; a null
        // message is written and read back as null.
        dest.writeSerializable(this.stickerMessage);
        dest.writeByte(this.isRecommendSticker ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.scrollEnable ? (byte) 1 : (byte) 0);
    }

    protected SpecialSticker(Parcel in) {
        this.sceneId = in.readInt();
        this.stickerId = in.readInt();
        // Any nonzero byte reads back as true, matching the 1 or 0 written for each flag.
        this.sceneEnable = in.readByte() != 0;
        this.stickerEnable = in.readByte() != 0;
        this.stickerMessage = (StickerMessage) in.readSerializable();
        this.isRecommendSticker = in.readByte() != 0;
        this.enable = in.readByte() != 0;
        this.scrollEnable = in.readByte() != 0;
    }

    public static final Creator<SpecialSticker> CREATOR = new Creator<SpecialSticker>() {
        @Override
        public SpecialSticker createFromParcel(Parcel source) {
            return new SpecialSticker(source);
        }

        @Override
        public SpecialSticker[] newArray(int size) {
            return new SpecialSticker[size];
        }
    };

    public void setStickerMessage(StickerMessage stickerMessage) {
        this.stickerMessage = stickerMessage;
    }

    public void setSceneEnable(boolean sceneEnable) {
        this.sceneEnable = sceneEnable;
    }


    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }
}
