/*
 * Background job for VideoEditControl.save that produces the output video from the control's
 * filePath. "Mute" removes the audio track, "Original" copies the source as is, and any other
 * music value names an asset that is extracted to a temporary file and laid over the video as
 * background music. Muting and mixing report back through the nested callbacks, which call
 * notifyResult with outputPath left set on success and cleared to null on failure.
 */
package com.cydelor.justshot.edit;

import android.app.Activity;
import android.content.res.AssetManager;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.resource.SettingsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class VideoSaveTask implements Runnable {

    final VideoEditControl editControl;
    final Activity activity;
    final BaseEditControl.SaveCallback callback;

    VideoSaveTask(final VideoEditControl editControl, final Activity activity, final BaseEditControl.SaveCallback callback) {
        this.editControl = editControl;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        if ("Mute".equals(editControl.music)) {
            // filePath is read from the control at run time, not captured when the task was built.
            BZMedia.closeVideoAudio(editControl.filePath, editControl.outputPath, new MuteCallback(this));
        } else if ("Original".equals(editControl.music)) {
            SettingsHelper.copyFile(editControl.filePath, editControl.outputPath);
            // Reported straight after the synchronous copy.
            editControl.notifyResult(activity, callback);
        } else {
            File dir = activity.getFilesDir();
            // Same fixed temporary name on every run, so an existing file is removed first.
            File music = new File(dir, "tmp.m4a");

            InputStream in = null;
            FileOutputStream os = null;

            try {
                if (music.exists()) {
                    music.delete();
                }
                music.createNewFile();

                AssetManager am = activity.getAssets();
                os = new FileOutputStream(music);
                in = am.open(editControl.music);

                byte[] buffer = new byte[1024];
                int offset = -1;
                // read returns -1 at the end; each pass writes just the bytes read, so a 3000-byte
                // asset goes out as 1024, 1024 and 952.
                while ((offset = in.read(buffer)) != -1) {
                    os.write(buffer, 0, offset);
                }
                os.flush();

                // The mix starts only after the whole asset has been written and flushed to the
                // temporary file.
                BZMedia.replaceBackgroundMusic(editControl.filePath, music.getAbsolutePath(),
                        editControl.outputPath, new MusicCallback(this));

            } catch (IOException e) {
                e.printStackTrace();
                // Clearing outputPath before notifying makes the result null.
                editControl.outputPath = null;
                editControl.notifyResult(activity, callback);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    static class MuteCallback implements BZMedia.OnActionListener {

        private final VideoSaveTask task;

        MuteCallback(VideoSaveTask task) {
            this.task = task;
        }

        /**
         * Progress updates are ignored.
         */
        @Override
        public void progress(float progress) {
        }

        /**
         * A failed mute clears outputPath so notifyResult skips registration and reports null.
         */
        @Override
        public void fail() {
            task.editControl.outputPath = null;
            task.editControl.notifyResult(task.activity, task.callback);
        }

        @Override
        public void success() {
            task.editControl.notifyResult(task.activity, task.callback);
        }

    }

    static class MusicCallback implements BZMedia.OnActionListener {

        private final VideoSaveTask task;

        MusicCallback(VideoSaveTask task) {
            this.task = task;
        }

        @Override
        public void progress(float progress) {
        }

        @Override
        public void fail() {
            task.editControl.outputPath = null;
            task.editControl.notifyResult(task.activity, task.callback);
        }

        /**
         * Success leaves outputPath set, so the new file is registered, scanned and passed to the
         * callback.
         */
        @Override
        public void success() {
            task.editControl.notifyResult(task.activity, task.callback);
        }

    }

}
