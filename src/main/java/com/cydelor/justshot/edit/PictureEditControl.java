/*
 * Saves a photo edit by copying the source file to a new timestamped photo path on a dedicated
 * thread through PictureSaveTask.
 */
package com.cydelor.justshot.edit;

import android.app.Activity;

import com.cydelor.resource.SettingsHelper;

public class PictureEditControl extends BaseEditControl {

    @Override
    public void save(final Activity activity, final SaveCallback callback) {
        saving = true;

        long startTime = System.currentTimeMillis();
        final String path = SettingsHelper.buildPhotoPath(startTime);
        Thread thread = new Thread(new PictureSaveTask(this, path, startTime, activity, callback), "PictureEditSaveThread");
        thread.start();
    }

}
