package com.lanrovo.facedetect

import android.graphics.Rect

/** Faces found in a bitmap: their count and their boxes in bitmap pixels. */
class FaceDetectResult(val faceCount: Int, val faceRects: List<Rect>?)
