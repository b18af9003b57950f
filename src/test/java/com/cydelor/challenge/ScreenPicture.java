/*
 * Renders a laid-out view into an ARGB_8888 bitmap of its own size and writes it, lossless, as a
 * PNG under the target directory.
 */
package com.cydelor.challenge;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Draws a laid-out view, as the screen shows it, to target/NAME.png (under GraphicsMode NATIVE). */
public final class ScreenPicture {

    public static void save(View root, String name) throws IOException {
        // A view that has not been measured and laid out has zero size, and createBitmap rejects
        // zero dimensions.
        assertTrue(root.getWidth() > 0 && root.getHeight() > 0);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
