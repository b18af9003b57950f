/*
 * Holds a stamp's image path; equality and hashing go by that path alone.
 */
package com.cydelor.advanceditor.editbase.stamp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** One sticker image of a stamp category. */
public class Stamp {
    protected final String path;

    public Stamp(String path) {
        this.path = path;
    }

    /**
     * Decodes the file again on every call, giving null when it can't be read.
     */
    public Bitmap createStamp() {
        return BitmapFactory.decodeFile(path);
    }

    @Override
    public boolean equals(Object o) {
        // Two stamps match when their paths are equal, in line with hashCode below. A TimeStamp
        // and a Stamp of the same path also match.
        return o instanceof Stamp && ((Stamp) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    /** The category folder and file name, e.g. "cute/heart.png". */
    @Override
    public String toString() {
        File file = new File(path);
        return file.getParentFile().getName() + File.separator + file.getName();
    }
}
