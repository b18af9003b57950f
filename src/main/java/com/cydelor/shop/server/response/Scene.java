/*
 * Holds one sticker category: its id, name, icon, a flag for stickers read locally and a
 * modification stamp. The no-argument constructor leaves every field at its default, and the
 * four-argument one builds a scene in code.
 */
package com.cydelor.shop.server.response;

import java.io.Serializable;

/** A sticker category of the shop. fake_sticker marks a scene whose stickers are read locally. */
public class Scene implements Serializable {
    private int scene_id;
    private String scene_name;
    private String scene_icon;
    private int fake_sticker;
    private long gmt_modified;

    public Scene() {
    }

    /**
     * gmt_modified stays 0 for a scene built here.
     */
    public Scene(int sceneId, String sceneName, String sceneIcon, int fakeSticker) {
        this.scene_id = sceneId;
        this.scene_name = sceneName;
        this.scene_icon = sceneIcon;
        this.fake_sticker = fakeSticker;
    }

    public int getScene_id() {
        return scene_id;
    }

    public String getScene_name() {
        return scene_name;
    }

    public String getScene_icon() {
        return scene_icon;
    }

    public long getGmt_modified() {
        return gmt_modified;
    }

    /**
     * Only the value 1 counts; 0, 2 or any other number reads as false.
     */
    public boolean isFakeSticker() {
        return fake_sticker == 1;
    }
}
