/*
 * Holds a static list of preset sizes, filled with a single 1440 by 720 point when the class
 * loads.
 */
package com.cydelor.util;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class ResolutionConfig {
    private static List<Point> presetSizes = new ArrayList<Point>();
    
    static {
        presetSizes.add(new Point(1440, 720));
    }
    
    public static void applyFlag(boolean flag) {
    }
}
