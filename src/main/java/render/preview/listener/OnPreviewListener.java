package render.preview.listener;

/** Events of the camera preview. */
public interface OnPreviewListener {
    /** A preview frame was drawn. */
    void onPreview();

    /** The camera chose a new preview size. */
    default void onPreviewSizeChanged(int width, int height) {
    }
}
