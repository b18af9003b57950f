package com.cydelor.ad.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * blur background util
 */
public class BlurUtils {

    private static final float BLUR_SCALE = 0.4f; // 缩放

    /**
     * Scales to 40% before blurring, e.g. 1000x500 becomes 400x200, and returns that smaller
     * bitmap. The radius of 5 applies to the reduced image. Width and height need at least 2
     * pixels, since 1 * 0.4 rounds to 0.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {

        float mInputWidth = bitmap.getWidth();
        float mInputHeight = bitmap.getHeight();
        bitmap =
                Bitmap.createScaledBitmap(
                        bitmap,
                        Math.round(mInputWidth * BLUR_SCALE),
                        Math.round(mInputHeight * BLUR_SCALE),
                        false);
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap);

        // Instantiate a new Renderscript
        RenderScript rsScript = RenderScript.create(context);

        // Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript =
                ScriptIntrinsicBlur.create(rsScript, Element.U8_4(rsScript));

        // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rsScript, bitmap);
        Allocation allOut = Allocation.createFromBitmap(rsScript, outputBitmap);

        // Set the radius of the blur
        blurScript.setRadius(5.f);

        // Perform the Renderscript
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        // Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outputBitmap);

        allIn.destroy();
        allOut.destroy();
        blurScript.destroy();
        rsScript.destroy();

        return outputBitmap;
    }
}
