package com.cydelor.advanceditor.editbase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** What an editor panel is opened with: the screen's context and the picture it edits. */
public class EditorConfig {
    private final Context context;
    private final String imagePath;
    private EditState editState;
    private SaveListener saveListener;
    /** The sticker placed last. */
    public String lastSticker;

    /** Told the new picture when a panel changes a picture that was saved already. */
    public interface SaveListener {
        void onSaved(Bitmap bitmap);
    }

    public EditorConfig(Context context, String imagePath) {
        this.context = context;
        this.imagePath = imagePath;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    public SaveListener getSaveListener() {
        return saveListener;
    }

    public Context getAppContext() {
        return context == null ? null : context.getApplicationContext();
    }

    public String getImagePath() {
        return imagePath;
    }

    /** The steps of this picture, shared by every panel opened with this config. */
    public synchronized EditState getEditState() {
        if (editState == null) {
            editState = new EditState(imagePath == null ? null : BitmapFactory.decodeFile(imagePath));
        }
        return editState;
    }
}
