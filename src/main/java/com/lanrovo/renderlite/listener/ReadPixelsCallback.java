package com.lanrovo.renderlite.listener;

public interface ReadPixelsCallback {
    /** Called once the pixels are in the bitmap (true) or could not be read (false). */
    void onResult(boolean result);

    /** The same event under the name some render views use. */
    default void onComplete(boolean result) {
        onResult(result);
    }
}
