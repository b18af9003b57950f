/*
 * Renders a string into a Bitmap for a given Context, and the nullable return type lets an
 * implementation give back null.
 */
package com.calnonex.component.base.component.text

import android.content.Context
import android.graphics.Bitmap

interface TextBitmapFactory {

    fun createBitmap(context: Context, text: String): Bitmap?

}
