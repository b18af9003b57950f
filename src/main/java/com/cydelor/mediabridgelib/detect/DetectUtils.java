package com.cydelor.mediabridgelib.detect;

/** Settings shared by the camera and the face trackers. */
public final class DetectUtils {
    /** Rotation of the camera image on the display, in degrees. */
    public static int IMAGE_ORIENT = 90;
    /** Rotation of a taken picture, in degrees. */
    public static int PIC_ROTATE = 0;
    public static int PREVIEW_DEGREE = 0;
    public static int ROTATE_DEGREE = 0;
    public static int DISPLAY_ORIENT = 0;
    public static boolean FRONTCAMERA = true;
    /** Whether the tracker uses the system face detector first. */
    public static boolean USYS_FACE_DETECT = false;
    public static boolean isEditMode = false;
    public static int mPrecisionLevel = PrecisionType.MEDIUM.getValue();
    public static boolean mPrintTimeLog = false;

    private DetectUtils() {
    }
}
