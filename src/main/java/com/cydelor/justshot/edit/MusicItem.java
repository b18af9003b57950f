package com.cydelor.justshot.edit;

/**
 * One entry of the music list: its name, the asset it shows ("music/..." picture, or "Mute" /
 * "Original" for the two fixed entries) and the path of the sound.
 */
public class MusicItem {
    public String name;
    public String assetPath;
    public String path;
}
