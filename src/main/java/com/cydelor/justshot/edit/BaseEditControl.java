/*
 * Shared state and hooks for an edit session: the source file path, a saving flag and the chosen
 * music, which the GIF, picture and video controls read and override when saving.
 */
package com.cydelor.justshot.edit;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;

public class BaseEditControl {

    String filePath = null;
    boolean saving = false;
    protected String music = "Original";    //  music的path

    public BaseEditControl() {
    }

    public void release() {
    }

    public void reset() {
    }

    public void save(Activity activity, SaveCallback callback) {
        throw null;
    }

    public void cancel() {

    }

    public void deleteFile() {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void saveToPath(String path, Activity activity, SaveCallback callback) {
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    /**
     * Receives the saved file's path, or null when the save failed.
     */
    public interface SaveCallback {
        void onComplete(String outUri);
    }

}
