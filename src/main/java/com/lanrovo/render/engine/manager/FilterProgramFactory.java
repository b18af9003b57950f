package com.lanrovo.render.engine.manager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The filters drawn by their own programs instead of a lookup table, by folder name. A filter's
 * index in its list (plus one for the video magic engine) is the mode its program runs.
 */
public final class FilterProgramFactory {
    /** The folders under filters/bling (see FilterFactory's bling paths). */
    public static final List<String> blingFilterList =
            Collections.unmodifiableList(Arrays.asList("Origin", "Multi", "Gold"));

    /** The folders under filters/videomagic (see the editor's video magic filter paths). */
    public static final List<String> videoMagicFilterList =
            Collections.unmodifiableList(Arrays.asList("Black", "Dither", "Ghost", "Illusion", "Seventy", "Xsig"));

    private FilterProgramFactory() {
    }
}
