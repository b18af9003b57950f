/*
 * Runs face detection on NV21 frames through the native RtFaceTracker engine and repacks the
 * engine's per-face arrays into one flat RTResultFace. The constructor gets the engine once; when
 * its native code fails to link, the engine stays null, so track returns an empty result while the
 * setters still record their values. Callers pass a TrackInput or TrackParam to track, or an
 * RtFrame to detect, which builds a TrackInput and stamps the frame size on the result.
 * setImageMode and setTrackMode both switch the engine's track mode, so whichever runs last
 * decides it. release and destroy reset the engine's tracking.
 */
package com.cydelor.rttracker;

import android.content.Context;
import android.graphics.Rect;

/**
 * Finds faces in frames with the native RtFaceTracker engine. Where the engine's native libraries
 * cannot be loaded (as on a desktop JVM), every frame reports no face.
 */
public class FaceTracker {

    /**
     * Upper bound for faces per frame; setMaxFaceCount clamps into 1..MAX_FACES, and track sizes
     * its buffers by the clamped value.
     */
    private static final int MAX_FACES = 3;

    private RtFaceTracker engine;
    private boolean detectEnabled = true;
    private int trackedFaceId = -1;
    private int mode;
    private int maxFaceCount = MAX_FACES;
    private boolean imageMode;
    private int trackMode;
    private int precisionType;

    public FaceTracker(Context context) {
        try {
            // LinkageError covers a native library that cannot be loaded or linked; catching it
            // leaves engine null instead of failing construction.
            engine = RtFaceTracker.getInstance(context);
        } catch (LinkageError noNativeEngine) {
            engine = null;
        }
    }

    /** The native engine is present. */
    public boolean isAvailable() {
        return engine != null;
    }

    public void setDetectEnabled(boolean enabled) {
        detectEnabled = enabled;
    }

    public int getTrackedFaceId() {
        return trackedFaceId;
    }

    public void setTrackedFaceId(int id) {
        trackedFaceId = id;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMaxFaceCount(int count) {
        // Clamps to 1..3: zero or a negative becomes 1 and 5 becomes 3, so the buffers in track
        // are never empty and never larger than MAX_FACES.
        maxFaceCount = Math.max(1, Math.min(count, MAX_FACES));
    }

    public void setImageMode(boolean image) {
        imageMode = image;
        if (engine != null) {
            engine.enableTrackMode(!image);
        }
    }

    public void setTrackMode(int mode) {
        trackMode = mode;
        if (engine != null) {
            engine.enableTrackMode(mode != 0);
        }
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public void setPrecisionType(int type) {
        precisionType = type;
    }

    /** The faces in an NV21 frame; no face when detection is off, the frame is empty or there is no engine. */
    public RTResultFace track(TrackInput input) {
        RTResultFace result = new RTResultFace();
        // Any failed precondition returns a result with faceCount 0 and empty arrays, without
        // calling the engine.
        if (!detectEnabled || engine == null || input == null || input.data == null
                || input.width <= 0 || input.height <= 0) {
            return result;
        }
        Rect[] faces = new Rect[maxFaceCount];
        float[][] landmarks = new float[maxFaceCount][212];
        float[][] pose = new float[maxFaceCount][3];
        float[][] expression = new float[maxFaceCount][1];
        float[][] shape = new float[maxFaceCount][1];
        float[][] extra = new float[maxFaceCount][1];
        // A TrackParam is tracked at its detectRotate; a plain TrackInput at its own rotation.
        int rotation = input instanceof TrackParam ? ((TrackParam) input).detectRotate : input.rotation;
        int count = engine.trackFrame(input.data, input.width, input.height, RtFaceTracker.RTDataType.NV21,
                rotation, faces, maxFaceCount, landmarks, pose, expression, shape, extra);
        if (count <= 0) {
            return result;
        }
        // Keeps the copy loop within the buffers if the engine reports more faces than they hold.
        count = Math.min(count, maxFaceCount);
        // Faces are packed one after another: with count 2, rects holds 8 floats and face 1's rect
        // sits at 4..7, its landmarks start at 212 and its angles at 3.
        float[] rects = new float[count * 4];
        float[] marks = new float[count * 212];
        float[] euler = new float[count * 3];
        for (int i = 0; i < count; i++) {
            // An empty slot yields an all-zero rect.
            Rect r = faces[i] == null ? new Rect() : faces[i];
            rects[i * 4] = r.left;
            rects[i * 4 + 1] = r.top;
            rects[i * 4 + 2] = r.right;
            rects[i * 4 + 3] = r.bottom;
            System.arraycopy(landmarks[i], 0, marks, i * 212, 212);
            System.arraycopy(pose[i], 0, euler, i * 3, 3);
        }
        // Only the count, rect, marks106 and Euler arrays are filled; the other result arrays keep
        // their empty defaults.
        result.setFaceCount(count);
        result.setFaceRect(rects);
        result.setMarks106(marks);
        result.setEuler(euler);
        return result;
    }

    /** The faces in a frame, with the frame's size kept on the result. */
    public RTResultFace detect(RtFrame frame) {
        TrackInput input = new TrackInput();
        input.data = frame.data;
        input.width = frame.width;
        input.height = frame.height;
        input.rotation = frame.rotation;
        RTResultFace result = track(input);
        // The size is set even when no face is found.
        result.setWidth(frame.width);
        result.setHeight(frame.height);
        return result;
    }

    public void release() {
        if (engine != null) {
            // Resets the engine's tracking state; without an engine nothing happens.
            engine.resetTracker();
        }
    }

    public void destroy() {
        release();
    }
}
