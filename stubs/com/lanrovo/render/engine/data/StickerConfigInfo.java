// A stand-in for the native/GL render engine's sticker config: the engine reads a binary scene config; here a sticker is a plain single-layer one.
package com.lanrovo.render.engine.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StickerConfigInfo {
    private final String path;

    public StickerConfigInfo(Context context, String path) {
        this.path = path;
    }

    public String getPath() { return path; }
    public boolean isParticleSticker() { return false; }
    public boolean isPipeLine() { return false; }
    public boolean isFourGrid() { return false; }
    public PipeLineInfo[] getmPipeLineInfos() { return new PipeLineInfo[0]; }
    public String[] getFourGridsFilterClassName() { return new String[4]; }
    public String[] getFourGridsStickerDirs() { return new String[4]; }
    public String[] getPipeLineFilters() { return new String[0]; }
    public String[] getPipeLineStickerDirs() { return new String[0]; }
    public String getFilterClassName() { return null; }
    public List<String> getParticleInfos() { return new ArrayList<>(); }
}
