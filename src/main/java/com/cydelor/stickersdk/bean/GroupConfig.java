/*
 * Read-only holder for one sticker group's settings. It parses, checks and resolves nothing
 * itself, so an absent entry reads as null for text and objects and as 0 for numbers.
 */
package com.cydelor.stickersdk.bean;

/** A sticker group's Config: the files of its parts (relative to the group folder), its params, voice effect and prompts. */
public class GroupConfig {
    private String sticker;
    private String filter;
    private String makeup;
    private ParamConfig params;
    private String faceAging;
    /**
     * An int, so a missing value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int voiceEffect;
    private String music;
    /**
     * Held as a bare Object, so a caller has to test its runtime type before using it.
     */
    private Object prompts;

    public String getSticker() {
        return sticker;
    }

    public String getFilter() {
        return filter;
    }

    public String getMakeup() {
        return makeup;
    }

    public ParamConfig getParams() {
        return params;
    }

    public String getFaceAging() {
        return faceAging;
    }

    public int getVoiceEffect() {
        return voiceEffect;
    }

    public String getMusic() {
        return music;
    }

    public Object getPrompts() {
        return prompts;
    }

    /**
     * The params block: two strengths, then a background given by a type number, an image path,
     * colour text and a blur amount.
     */
    public static class ParamConfig {
        private float smoothStrength;
        private float whiteStrength;
        private int bgType;
        private String bgPath;
        private String bgColor;
        private float bgBlur;

        public float getSmoothStrength() {
            return smoothStrength;
        }

        public float getWhiteStrength() {
            return whiteStrength;
        }

        public int getBgType() {
            return bgType;
        }

        public String getBgPath() {
            return bgPath;
        }

        public String getBgColor() {
            return bgColor;
        }

        public float getBgBlur() {
            return bgBlur;
        }
    }
}
