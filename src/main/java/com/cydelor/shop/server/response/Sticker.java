package com.cydelor.shop.server.response;

import java.io.Serializable;

/**
 * A sticker of the shop as the server lists it. Special tiles of the sticker menu use negative
 * ids: -4097 the ashcan, -4099 one-key download, -4100 cutout.
 */
public class Sticker implements Serializable {
    public static final int ID_CUTOUT = -4100;

    public String scene_id;
    public String time;
    private int res_id;
    private String res_thumb;
    private String res_package;
    private String res_local;
    private int is_new;
    private int bgm_type;
    private int magic_type;
    private int is_lock;
    private int group_scene;
    private int fake_sticker;
    private String ab_key;

    public Sticker() {
    }

    public Sticker(int resId, String resThumb, String resPackage, int isNew, String resLocal) {
        this.res_id = resId;
        this.res_thumb = resThumb;
        this.res_package = resPackage;
        this.is_new = isNew;
        this.res_local = resLocal;
    }

    public static Sticker createCutout() {
        Sticker s = new Sticker();
        s.res_id = ID_CUTOUT;
        s.res_thumb = "";
        return s;
    }

    public int getRes_id() {
        return res_id;
    }

    public String getRes_thumb() {
        return res_thumb;
    }

    public String getRes_package() {
        return res_package;
    }

    public String getRes_local() {
        return res_local;
    }

    public String getScene_id() {
        return scene_id;
    }

    public int getIs_new() {
        return is_new;
    }

    public int getBgm_type() {
        return bgm_type;
    }

    public int getMagic_type() {
        return magic_type;
    }

    public String getAb_key() {
        return ab_key;
    }

    /** A sticker in an A/B test carries the test's key. */
    public boolean isABTest() {
        return ab_key != null && !ab_key.isEmpty();
    }

    public boolean isNeedLockSticker() {
        return is_lock == 1;
    }

    public boolean isGroupScene() {
        return group_scene == 1;
    }

    /** A placeholder shown while the real list cannot be loaded. */
    public boolean isFakeSticker() {
        return fake_sticker == 1;
    }
}
