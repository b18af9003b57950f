/*
 * Tracks one edit screen's image path, whether the screen is resumed, and whether that path was
 * saved; a new path clears the saved mark, and onSaved sets it only when a path exists.
 */
package com.cydelor.justshot.edit;

public class EditControllerImpl implements EditController {
    private String imagePath;
    private boolean active;
    private boolean saved;

    @Override
    public void setImagePath(String path) {
        imagePath = path;
        saved = false;
    }

    @Override
    public void onResume() {
        active = true;
    }

    @Override
    public void onPause() {
        active = false;
    }

    @Override
    public void onSaved() {
        saved = imagePath != null;
    }

    @Override
    public void destroy() {
        active = false;
        imagePath = null;
    }
}
