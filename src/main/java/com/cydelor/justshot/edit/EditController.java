package com.cydelor.justshot.edit;

/** Follows the picture an edit screen works on through the screen's life. */
public interface EditController {
    void setImagePath(String path);

    void onResume();

    void onPause();

    void onSaved();

    void destroy();
}
