/*
 * Computes centred sub-rectangles with a target aspect ratio, editing the given Rect in place.
 */
package com.cydelor.challenge.util;

import android.graphics.Rect;
import android.util.Log;

public class RectUtils {

    /**
     * Shrinks the rect around its centre until width/height equals aspect. For 0,0,100,100 with
     * aspect 2, width 100 < 200, offset is (100-50)/2 = 25, giving top 25 and bottom 75.
     */
    public static void fitRectToAspect(Rect rect ,float aspect ) {
        Log.v("RectUtil" , "1.tranformToAspectRect:" + rect + " aspect:" + aspect);
        if (rect == null || rect.width() == 0 || rect.height() == 0 || aspect == 0)
            return ;

        if (rect.width() < rect.height()*aspect) {
            int offset = (int) ((rect.height() - rect.width()/aspect)/2.0f);
            rect.top = rect.top + offset ;
            rect.bottom = rect.bottom - offset;
        } else {
            int offset = (int) ((rect.width() - rect.height()*aspect)/2.0f);
            rect.left = rect.left + offset ;
            rect.right = rect.right - offset;
        }
        Log.v("RectUtil" , "2.tranformToAspectRect:" + rect);

    }

    /**
     * Fills rect with the centred area of width by height whose ratio is scaleX/scaleY; for
     * 100x100 with scaleX 2 and scaleY 1, top is 25, giving 0,25,100,75.
     */
    public static void computeAspectRect(int width , int height , float scaleX , float scaleY ,Rect rect) {
        if (width == 0 || height == 0 || scaleX == 0 || scaleY == 0 || rect == null) {
            return ;
        }
        float dstWidth = width*scaleY;
        float dstHeight = height*scaleX;

        if (dstWidth < dstHeight) {
            rect.left = 0 ;
            rect.top = (int) ((height - dstWidth/scaleX)/2.0f);
            rect.right = width;
            rect.bottom = height - rect.top;

        } else {
            rect.left = (int) ((width - dstHeight/scaleY)/2.0f);
            rect.top = 0;
            rect.right = width - rect.left;
            rect.bottom = height;
        }

    }
}
