/*
 * Wraps a native face tracker as a process-wide detector: a caller initialises it, starts
 * detection, then feeds NV21 camera frames to detectFrame, which runs the tracker on the calling
 * thread. Each frame is tracked with a rotation worked out from the camera facing, and the tracker
 * is reset when that rotation or the frame size changes. Faces with too large an angle are
 * dropped, the remaining landmarks are reordered into interleaved x,y pairs, and the results are
 * stored in fields and pushed to the registered callback. Static helpers test mouth and eye
 * openness on one face's 212-value landmark array, and map landmark arrays between camera, preview
 * and picture orientations.
 */
package com.lanrovo.rttracker.detect;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.detect.IDetectCallback;
import com.cydelor.mediabridgelib.detect.IDetectInterface;
import com.cydelor.rttracker.RtFaceTracker;

import java.util.ArrayList;
import java.util.List;

public class RtTrackerDetectHelper implements IDetectInterface {

    public static final String API_LEVEL = "11";
    public static final String CODE_ENGINE = "0";
    public static final boolean isUls = true;

    /**
     * FACE_COUNT_NUMBER is the number of landmark points per face; each face occupies 2 × 106 =
     * 212 floats, matching the tracker rows allocated in trackFrame.
     */
    public static final int MOUTH_DETECT_INDEX = 84;
    public static final int FACE_COUNT_NUMBER = 106;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile RtTrackerDetectHelper instance = null;
    private HandlerThread detectThread;
    private Handler detectHandler;
    private IDetectCallback detectCallback;
    private boolean detecting = false;
    private RtFaceTracker faceTracker = null;
    private boolean isFrontCamera = false;
    /**
     * Per-frame scratch lists, cleared at the start of every trackFrame call and then copied into
     * the array fields below.
     */
    private List<float[]> detectedMarks2DList = new ArrayList<>();
    private List<float[]> eulerAnglesList = new ArrayList<>();
    /**
     * Results of the latest frame; the getters return these arrays directly, so callers share them
     * until the next frame replaces them.
     */
    protected float[][] marks = null;
    protected float[][] eulerAngles = null;
    private List<float[]> marks66List = new ArrayList<>();
    private List<float[]> marks3DList = new ArrayList<>();
    private List<float[]> translateList = new ArrayList<>();
    private List<Float> imageScaleList = new ArrayList<>();
    private float[][] marks66 = null;
    private float[][] marks3D = null;
    private float[][] translate = null;
    private Float[] imageScale = null;
    /**
     * -1 means no frame has been tracked yet, so the first frame never triggers a tracker reset;
     * stopDetect clears only lastDegree, leaving the last size in place.
     */
    private int lastDegree = -1;
    private int lastWidth = -1;
    private int lastHeight = -1;

    private RtTrackerDetectHelper() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two racing
     * threads from each constructing one.
     */
    public static RtTrackerDetectHelper getInstance() {
        if (null == instance) {
            synchronized (RtTrackerDetectHelper.class) {
                if (null == instance) {
                    instance = new RtTrackerDetectHelper();
                }
            }
        }
        return instance;
    }

    private void initTracker(Context context) {
        faceTracker = RtFaceTracker.getInstance(context);
    }

    /**
     * Quits any earlier thread before creating a new one, so repeated calls leave at most one live
     * handler thread owned by this object.
     */
    private void startDetectThread() {
        if (detectThread != null) {
            detectThread.quit();
        }

        detectThread = new HandlerThread("RtTracker Thread");
        detectThread.start();
        detectHandler = new Handler(detectThread.getLooper());
    }

    private void stopDetectThread() {
        // Pending messages are dropped before quitting, and the handler is nulled so it is not
        // reused after its looper ends.
        if (detectHandler != null && detectThread != null && detectThread.isAlive()) {
            detectHandler.removeCallbacksAndMessages(null);
            detectHandler = null;
            detectThread.quit();
        }
    }

    @Override
    public void init(Context context, int cameraWidth, boolean isFrontCamera) {
        this.isFrontCamera = isFrontCamera;
        initTracker(context);
    }

    @Override
    public void startDetect() {
        // Old results are cleared on every call, but the thread is created only on the first call
        // after a stop, guarded by the detecting flag.
        marks = null;
        eulerAngles = null;
        if (!detecting) {
            startDetectThread();
            detecting = true;
        }
    }

    @Override
    public void stopDetect() {
        // The callback is dropped here, so setDetectCallBack must be called again after any stop
        // before results are delivered.
        detectCallback = null;
        marks = null;
        eulerAngles = null;
        stopDetectThread();
        detecting = false;
        lastDegree = -1;
    }

    @Override
    public void release() {
        stopDetect();
    }

    @Override
    public float[][] get66Marks() {
        return marks66;
    }

    @Override
    public float[][] get3DMarks() {
        return marks3D;
    }

    @Override
    public float[][] getTranslate() {
        return translate;
    }

    @Override
    public float[] getImageScale() {
        if (imageScale != null && imageScale.length > 0) {
            float[] scale = new float[imageScale.length];

            for (int i = 0; i < imageScale.length; i++) {
                scale[i] = imageScale[i];
            }
            return scale;
        }
        return null;
    }

    @Override
    public float[][] getMarks() {
        // Returns null whenever detection is stopped, even if a frame was tracked after
        // stopDetect.
        return detecting ? marks : null;
    }

    @Override
    public float[][] getEulerAngles() {
        return detecting ? eulerAngles : null;
    }

    @Override
    public void detectFrame(byte[] originData, int width, int height, boolean isMirror) {
        trackFrame(originData, width, height, isMirror);
    }

    @Override
    public void setDetectCallBack(IDetectCallback callBack) {
        detectCallback = callBack;
    }

    /**
     * Runs the tracker on one frame, filters faces, converts their landmarks and publishes results
     * to the fields and the callback. At most three faces are handled, matching the three rows
     * allocated per output array.
     */
    private void trackFrame(byte[] originData, int width, int height, boolean isMirror) {
        int faceNum = 0;
        detectedMarks2DList.clear();
        eulerAnglesList.clear();
        marks66List.clear();
        marks3DList.clear();
        translateList.clear();
        imageScaleList.clear();

        if (faceTracker != null) {
            final float[][] translation = new float[3][4];
            final float[][] marks = new float[3][212];
            final float[][] eulerAngle = new float[3][3];
            // Front camera frames always use 90; otherwise the configured rotation is inverted,
            // e.g. ROTATE_DEGREE 90 gives (360 − 90) % 360 = 270 and 0 gives 0.
            final int preDegree = this.isFrontCamera ? 90 : (360 - DetectUtils.ROTATE_DEGREE) % 360;
            // The tracker keeps state between frames, so it is reset when rotation or frame size
            // differs from the previous frame; the checks on positive values skip the very first
            // frame.
            if ((lastDegree >= 0 && preDegree != lastDegree) ||
                    (lastWidth > 0 && lastWidth != width) ||
                    (lastHeight > 0 && lastHeight != height)) {
                LogUtils.info("RtFace_DetectHelper", "reset tracker !!!!");
                faceTracker.resetTracker();
            }
            final long timeAFrame = System.currentTimeMillis();
            faceNum = faceTracker.trackFrame(originData, width, height, RtFaceTracker.RTDataType.NV21, preDegree, translation, marks, eulerAngle);

            LogUtils.debug("RtFace_DetectHelper", "tracker degree = " + preDegree);
            lastDegree = preDegree;
            lastWidth = width;
            lastHeight = height;
            LogUtils.info("RtFace_DetectHelper", "track  cost : " + (System.currentTimeMillis() - timeAFrame) + "ms");
            // Caps the count at 3 so the loop below never indexes past the three rows allocated
            // for translation, marks and angles.
            faceNum = Math.min(faceNum, 3);
            if (faceNum > 0) {
                for (int i = 0; i < faceNum; i++) {
                    // Keeps only faces whose second Euler angle lies strictly between −0.9 and
                    // 0.9; e.g. 0.5 is kept and 1.2 is dropped. If every face is dropped, faceNum
                    // is still positive and marks becomes a zero-length array rather than null.
                    if (eulerAngle[i][1] > -0.9 && eulerAngle[i][1] < 0.9) {
                        detectedMarks2DList.add(convertMarks(marks[i], width, height, isMirror));
                        eulerAnglesList.add(eulerAngle[i]);
                    }
                }
                LogUtils.info("RtFace_DetectHelper", "detect Face num == " + faceNum);
            } else {
                LogUtils.info("RtFace_DetectHelper", "detectFace failed!!!");
            }
        }

        if (faceNum > 0) {
            // Copies the scratch lists into fresh arrays, so the arrays handed out earlier are not
            // changed by later frames.
            marks = detectedMarks2DList.toArray(new float[0][0]);
            eulerAngles = eulerAnglesList.toArray(new float[0][0]);
            if (marks66List.size() > 0) {
                marks66 = marks66List.toArray(new float[0][0]);
            } else {
                marks66 = null;
            }

            if (marks3DList.size() > 0) {
                marks3D = marks3DList.toArray(new float[0][0]);
            } else {
                marks3D = null;
            }

            imageScale = imageScaleList.toArray(new Float[0]);
            translate = translateList.toArray(new float[0][0]);
            if (detectCallback != null) {
                // The 2D callback receives the filtered marks and angles in both argument pairs;
                // the 3D callback gets values through the getters, so imageScale arrives as a new
                // primitive array.
                detectCallback.onDetect2D(marks, eulerAngles, marks, eulerAngles);
                detectCallback.onDetect3D(get66Marks(), get3DMarks(), getTranslate(), getImageScale());
            }
        } else {
            // With no face or no tracker, every result field is nulled and both callbacks receive
            // nulls, so listeners can clear their overlays.
            marks = null;
            eulerAngles = null;
            marks66 = null;
            marks3D = null;
            imageScale = null;
            translate = null;
            if (detectCallback != null) {
                detectCallback.onDetect2D(null, null, null, null);
                detectCallback.onDetect3D(null, null, null, null);
            }
        }
    }


    /**
     * The tracker row holds 106 first coordinates followed by 106 second coordinates; this
     * interleaves them into x,y pairs, swapping axes and flipping according to the image
     * orientation. Example, isVideo with IMAGE_ORIENT 90, width 640, height 480, raw[0]=100,
     * raw[106]=200: output[0] = 480 − 200 = 280 and output[1] = 640 − 100 = 540.
     */
    private float[] convertMarks(float[] marks, int imageWidth, int imageHeight, boolean isVideo) {
        float[] trackerMarks = new float[marks.length];
        for (int loop = 0; loop < FACE_COUNT_NUMBER; loop++) {
            if (isVideo) {
                // If IMAGE_ORIENT is neither 90 nor 270, the slots stay 0 and the face's landmarks
                // come back as all zeros.
                if (DetectUtils.IMAGE_ORIENT == 90) {
                    trackerMarks[loop * 2] = imageHeight - marks[loop + FACE_COUNT_NUMBER];
                    trackerMarks[loop * 2 + 1] = imageWidth - marks[loop];
                } else if (DetectUtils.IMAGE_ORIENT == 270) {
                    trackerMarks[loop * 2] = marks[loop + FACE_COUNT_NUMBER];
                    trackerMarks[loop * 2 + 1] = marks[loop];
                }
            } else {
                // Each inner pass writes the same two slots for the current outer index, so the
                // result matches a single pass; the non-video case keeps the axis swap but flips
                // the other axis compared with the video case.
                for (int i = 0; i < RtTrackerDetectHelper.FACE_COUNT_NUMBER; i++) {
                    if (DetectUtils.IMAGE_ORIENT == 90) {
                        trackerMarks[loop * 2 + 1] = imageWidth - marks[loop];
                        trackerMarks[loop * 2] = marks[loop + FACE_COUNT_NUMBER];
                    } else if (DetectUtils.IMAGE_ORIENT == 270) {
                        trackerMarks[loop * 2 + 1] = marks[loop];
                        trackerMarks[loop * 2] = imageHeight - marks[loop + FACE_COUNT_NUMBER];
                    }
                }
            }
        }
        return trackerMarks;
    }

    /**
     * Same effect as stopDetect.
     */
    public void stop() {
        stopDetect();
    }

    /**
     * Check whether the mouth is open based on the 2D key points
     *
     * @param marks           2D kwey points
     * @param ratioThreashold The ratio threashold of opening mouth
     * @return true if the mouth is open
     */
    public static boolean isMouthOpen(float[] marks, float ratioThreashold) {
        // Reads point pairs stored at even indices of the interleaved array, so marks must hold at
        // least 208 values; the two corner points give the mouth width and the three upper/lower
        // pairs give the opening.
        PointF pointLeftCorner = new PointF(marks[192], marks[193]);
        PointF pointRightCorner = new PointF(marks[200], marks[201]);
        PointF[] pointUpper = new PointF[3];
        PointF[] pointLower = new PointF[3];
        pointUpper[0] = new PointF(marks[194], marks[195]);
        pointLower[0] = new PointF(marks[206], marks[207]);
        pointUpper[1] = new PointF(marks[196], marks[197]);
        pointLower[1] = new PointF(marks[204], marks[205]);
        pointUpper[2] = new PointF(marks[198], marks[199]);
        pointLower[2] = new PointF(marks[202], marks[203]);

        // Sums the squared distances of the three upper and lower pairs; dividing by 3 below gives
        // their mean.
        float innerMouthDistanceSquare = 0;
        for (int i = 0; i < 3; i++) {
            innerMouthDistanceSquare = (float) (innerMouthDistanceSquare + (Math.pow(pointUpper[i].x - pointLower[i].x, 2) + Math.pow(pointUpper[i].y - pointLower[i].y, 2)));
        }

        float widthMouthDistanceSquare = (float) (Math.pow(pointRightCorner.x - pointLeftCorner.x, 2) + Math.pow(pointRightCorner.y - pointLeftCorner.y, 2));

        // A near-zero width would make the ratio blow up, so it is reported as closed.
        if (widthMouthDistanceSquare < 1e-6) {
            return false;
        } else {
            // Both sides are squared lengths, so the threshold is squared too. Example: each pair
            // 10 apart gives 300 / 3 = 100; width 50 gives 2500; the ratio 0.04 exceeds 0.1² =
            // 0.01 but not 0.3² = 0.09.
            float mouthOpenRatio = innerMouthDistanceSquare / 3.0f / widthMouthDistanceSquare;
            return (mouthOpenRatio > ratioThreashold * ratioThreashold);
        }
    }

    /**
     * Compares the mean squared lid gap of each eye with its squared corner-to-corner width,
     * returning true as soon as either eye counts as closed. marks must hold at least 154 values.
     */
    public static boolean isEyeClose(float[] marks, float ratioThreshold) {
        PointF pointLeftCornerLeftEye = new PointF(marks[104], marks[105]);
        PointF pointRightCornerLeftEye = new PointF(marks[110], marks[111]);
        PointF pointUpperLeftEye[] = new PointF[3];
        PointF pointLowerLeftEye[] = new PointF[3];
        pointUpperLeftEye[0] = new PointF(marks[106], marks[107]);
        pointUpperLeftEye[1] = new PointF(marks[144], marks[145]);
        pointUpperLeftEye[2] = new PointF(marks[108], marks[109]);
        pointLowerLeftEye[0] = new PointF(marks[114], marks[115]);
        pointLowerLeftEye[1] = new PointF(marks[146], marks[147]);
        pointLowerLeftEye[2] = new PointF(marks[112], marks[113]);

        float leftEyeDistanceSquare = 0;
        for (int i = 0; i < 3; i++) {
            leftEyeDistanceSquare = (float) (leftEyeDistanceSquare + (Math.pow(pointUpperLeftEye[i].x - pointLowerLeftEye[i].x, 2) + Math.pow(pointUpperLeftEye[i].y - pointLowerLeftEye[i].y, 2)));
        }
        float widthLeftEyeDistancesquare = (float) (Math.pow(pointRightCornerLeftEye.x - pointLeftCornerLeftEye.x, 2) + Math.pow(pointRightCornerLeftEye.y - pointLeftCornerLeftEye.y, 2));

        boolean isLeftEyeClose;
        // A degenerate eye width counts as closed, the opposite default from the mouth test.
        if (widthLeftEyeDistancesquare < 1e-6) {
            isLeftEyeClose = true;
        } else {
            // Unlike isMouthOpen, the threshold is compared unsquared against a ratio of squared
            // lengths. Example: gaps of 3 give 27 / 3 = 9; a width of 30 gives 900; 0.01 is below
            // a threshold of 0.02, so the eye counts as closed.
            float leftEyeRatio = leftEyeDistanceSquare / 3.0f / widthLeftEyeDistancesquare;
            isLeftEyeClose = leftEyeRatio < ratioThreshold;
        }

        // The right eye is measured only when the left eye is judged open.
        if (isLeftEyeClose) {
            return true;
        } else {
            PointF pointLeftCornerRightEye = new PointF(marks[116], marks[117]);
            PointF pointRightCornerRightEye = new PointF(marks[122], marks[123]);
            PointF pointUpperRightEye[] = new PointF[3];
            PointF pointLowerRightEye[] = new PointF[3];
            pointUpperRightEye[0] = new PointF(marks[118], marks[119]);
            pointUpperRightEye[1] = new PointF(marks[150], marks[151]);
            pointUpperRightEye[2] = new PointF(marks[120], marks[121]);
            pointLowerRightEye[0] = new PointF(marks[126], marks[127]);
            pointLowerRightEye[1] = new PointF(marks[152], marks[153]);
            pointLowerRightEye[2] = new PointF(marks[124], marks[125]);

            float rightEyeDistanceSquare = 0;
            for (int i = 0; i < 3; i++) {
                rightEyeDistanceSquare = (float) (rightEyeDistanceSquare + (Math.pow(pointUpperRightEye[i].x - pointLowerRightEye[i].x, 2) + Math.pow(pointUpperRightEye[i].y - pointLowerRightEye[i].y, 2)));
            }
            float widthRightEyeDistancesquare = (float) (Math.pow(pointRightCornerRightEye.x - pointLeftCornerRightEye.x, 2) + Math.pow(pointRightCornerRightEye.y - pointLeftCornerRightEye.y, 2));

            boolean isRightEyeClose;
            if (widthRightEyeDistancesquare < 1e-6) {
                isRightEyeClose = true;
            } else {
                float rightEyeRatio = rightEyeDistanceSquare / 3.0f / widthRightEyeDistancesquare;
                isRightEyeClose = rightEyeRatio < ratioThreshold;
            }

            return isRightEyeClose;
        }
    }

    //bring marks to normal
    public static float[] revertProcessMarks(float[] marks, boolean isToCamera, int previewWidth, int previewHeight) {
        // Maps interleaved landmark arrays back to camera or screen coordinates according to
        // IMAGE_ORIENT, then applies the picture rotation in edit mode. Only whole 212-value faces
        // are handled: length 430 gives 430 / 212 = 2 faces, so 424 values, and the trailing 6 are
        // dropped.
        final int unitMarkCnt = 106;
        float[] result;
        result = new float[marks == null ? 0 : marks.length / (unitMarkCnt * 2) * unitMarkCnt * 2];
        if (isToCamera) {
            // A null input returns an empty array; for any other input the right side can never
            // exceed the length, so processing goes on.
            if (marks == null || marks.length < (marks.length / (unitMarkCnt * 2) * (unitMarkCnt * 2))) {
                return result;
            }
            int num = marks.length / (unitMarkCnt * 2);
            for (int i = 0; i < num; i++) {
                for (int j = 0; j < unitMarkCnt; j++) {
                    // Swaps and flips both axes. Example: previewWidth 720, previewHeight 1280,
                    // point (100, 300) becomes (720 − 300, 1280 − 100) = (420, 1180).
                    if (DetectUtils.IMAGE_ORIENT == 90) {
                        result[i * 212 + j * 2] = previewWidth - marks[i * 212 + j * 2 + 1];
                        result[i * 212 + j * 2 + 1] = previewHeight - marks[i * 212 + j * 2];
                    } else if (DetectUtils.IMAGE_ORIENT == 270) {
                        // In edit mode with orientation 270, a picture rotation of 90 or 270 is
                        // resolved here with a single-axis flip; other rotations fall through to a
                        // plain swap and are rotated later by processMarksStatic.
                        if (DetectUtils.isEditMode) {
                            if (DetectUtils.PIC_ROTATE == 90) {
                                result[i * 212 + j * 2] = previewWidth - marks[i * 212 + j * 2];
                                result[i * 212 + j * 2 + 1] = marks[i * 212 + j * 2 + 1];
                            } else if (DetectUtils.PIC_ROTATE == 270) {
                                result[i * 212 + j * 2] = marks[i * 212 + j * 2];
                                result[i * 212 + j * 2 + 1] = previewHeight - marks[i * 212 + j * 2 + 1];
                            } else {
                                result[i * 212 + j * 2] = marks[i * 212 + j * 2 + 1];
                                result[i * 212 + j * 2 + 1] = marks[i * 212 + j * 2];
                            }
                        } else {
                            result[i * 212 + j * 2] = marks[i * 212 + j * 2 + 1];
                            result[i * 212 + j * 2 + 1] = marks[i * 212 + j * 2];
                        }
                    }
                }
            }
        } else {
            if (marks == null || marks.length < (marks.length / (unitMarkCnt * 2) * (unitMarkCnt * 2))) {
                return result;
            }
            int num = marks.length / (unitMarkCnt * 2);
            for (int i = 0; i < num; i++) {
                for (int j = 0; j < unitMarkCnt; j++) {
                    // Here only one axis is flipped after the swap, and any orientation other than
                    // 90 or 270 leaves the result all zeros.
                    if (DetectUtils.IMAGE_ORIENT == 270) {
                        result[i * 212 + j * 2] = marks[i * 212 + j * 2 + 1];
                        result[i * 212 + j * 2 + 1] = previewHeight - marks[i * 212 + j * 2];
                    } else if (DetectUtils.IMAGE_ORIENT == 90) {
                        result[i * 212 + j * 2] = previewWidth - marks[i * 212 + j * 2 + 1];
                        result[i * 212 + j * 2 + 1] = marks[i * 212 + j * 2];
                    }
                }
            }
        }

        // in edit mode the picture rotation is applied as well, unless it was already handled above
        if (DetectUtils.isEditMode && (!isToCamera || DetectUtils.IMAGE_ORIENT != 270
                || DetectUtils.PIC_ROTATE != 90 && DetectUtils.PIC_ROTATE != 270)) {
            // The edit-mode picture rotation is applied to the already reoriented result, not to
            // the caller's input.
            int preDegree = DetectUtils.PIC_ROTATE;
            return processMarksStatic(result, isToCamera, previewWidth, previewHeight, preDegree);
        }

        return result;
    }

    /**
     * Rotates interleaved landmark arrays by imageRightDegree within a previewWidth ×
     * previewHeight frame, in one direction or the other depending on isToImage. A degree of 0
     * returns the caller's array itself, not a copy; any degree other than 0, 90, 180 or 270
     * returns an all-zero array.
     */
    public static float[] processMarksStatic(float[] trackerMarks, boolean isToImage, int previewWidth, int previewHeight, int imageRightDegree) {
        final int unitMarkCnt = 106;
        float[] result = new float[trackerMarks == null ? 0 : trackerMarks.length / (unitMarkCnt * 2) * unitMarkCnt * 2];
        Log.e("devname", "preDegree = " + imageRightDegree + ", " + DetectUtils.IMAGE_ORIENT + " DetectUtils.PIC_ROTATE =" + DetectUtils.PIC_ROTATE);

        // Null input returns an empty array; partial trailing faces are cut off as in
        // revertProcessMarks.
        if (trackerMarks == null || trackerMarks.length < (trackerMarks.length / (unitMarkCnt * 2) * (unitMarkCnt * 2))) {
            return result;
        }
        int num = trackerMarks.length / (unitMarkCnt * 2);
        if (isToImage) {
            // Example, width 720, height 1280, point (100, 300): x becomes 720 − (1280 − 300) =
            // −260 and y becomes 720 − 100 = 620, so results can fall outside the frame.
            if (imageRightDegree == 270) {
                for (int i = 0; i < num; i++) {
                    for (int j = 0; j < unitMarkCnt; j++) {
                        // x is saved first because the new y is computed from the old x.
                        float x = trackerMarks[i * 212 + j * 2] * 1.f;
                        result[i * 212 + j * 2] = previewWidth - (previewHeight - trackerMarks[i * 212 + j * 2 + 1] * 1.f);
                        result[i * 212 + j * 2 + 1] = previewWidth - x;
                    }
                }
            } else if (imageRightDegree == 180) {
                for (int i = 0; i < num; i++) {
                    for (int j = 0; j < unitMarkCnt; j++) {
                        float x = trackerMarks[i * 212 + j * 2] * 1.f;
                        float y = trackerMarks[i * 212 + j * 2 + 1] * 1.f;
                        result[i * 212 + j * 2] = previewWidth - x;
                        result[i * 212 + j * 2 + 1] = previewHeight - y;
                    }
                }
            } else if (imageRightDegree == 90) {
                // Example, 720 × 1280 frame, point (100, 300): x becomes 1280 − 300 = 980 and y
                // becomes 1280 − (720 − 100) = 660.
                for (int i = 0; i < num; i++) {
                    for (int j = 0; j < unitMarkCnt; j++) {
                        float x = trackerMarks[i * 212 + j * 2] * 1.f;
                        result[i * 212 + j * 2] = previewHeight - (trackerMarks[i * 212 + j * 2 + 1] * 1.f);
                        result[i * 212 + j * 2 + 1] = previewHeight - (previewWidth - x);
                    }
                }
            } else if (imageRightDegree == 0) {
                result = trackerMarks;
            }
        } else {
            if (imageRightDegree == 270) {
                for (int i = 0; i < num; i++) {
                    for (int j = 0; j < unitMarkCnt; j++) {
                        float x = trackerMarks[i * 212 + j * 2] * 1.f;
                        result[i * 212 + j * 2] = previewWidth - (previewHeight - trackerMarks[i * 212 + j * 2 + 1] * 1.f);
                        // Differs from the image direction only in the new y, which flips against
                        // previewHeight instead of previewWidth.
                        result[i * 212 + j * 2 + 1] = previewHeight - x;
                    }
                }
            } else if (imageRightDegree == 0) {
                result = trackerMarks;
            } else if (imageRightDegree == 90) {
                for (int i = 0; i < num; i++) {
                    for (int j = 0; j < unitMarkCnt; j++) {
                        float x = trackerMarks[i * 212 + j * 2] * 1.f;
                        result[i * 212 + j * 2] = previewHeight - (trackerMarks[i * 212 + j * 2 + 1] * 1.f);
                        result[i * 212 + j * 2 + 1] = x;
                    }
                }
            } else if (imageRightDegree == 180) {
                for (int i = 0; i < num; i++) {
                    for (int j = 0; j < unitMarkCnt; j++) {
                        float x = trackerMarks[i * 212 + j * 2] * 1.f;
                        float y = trackerMarks[i * 212 + j * 2 + 1] * 1.f;
                        result[i * 212 + j * 2] = previewWidth - x;
                        result[i * 212 + j * 2 + 1] = previewHeight - y;
                    }
                }
            }
        }

        // The returned array is the caller's own when the degree is 0 and a new array otherwise,
        // so callers should not write into it expecting the input to stay unchanged.
        return result;
    }
}
