package com.cydelor.justshot.advanceedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.stamp.StampCategoryFactory;
import com.cydelor.justshot.advanceedit.util.CameraStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStampPanelTest {

    private static void writePng(File file, int size, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 400);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    @Test
    public void aChosenStampIsDrawnIntoTheSavedPicture() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        writePng(new File(StampCategoryFactory.stampRoot(app), "cute/heart.png"), 16, Color.RED);
        File photo = new File(app.getCacheDir(), "stamp-photo.png");
        writePng(photo, 64, Color.BLUE);
        Intent open = new Intent(app, EditorActivity.class).setData(Uri.fromFile(photo))
                .putExtra("extra_switch_mode", 0).putExtra("from_type_key", 1);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        tap(editor.findViewById(R.id.recyclerview_editmain_option), 3); // sticker
        tap(editor.findViewById(R.id.recyclerview_editmain_submenu_option), 1); // static sticker
        tap(editor.findViewById(R.id.recyclerview_stamp_cate), 0); // "cute"
        tap(editor.findViewById(R.id.stamp_list), 0); // the heart
        editor.findViewById(R.id.editor_button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File[] earlier = new File(CameraStorage.cameraDir).listFiles();
        for (File file : earlier == null ? new File[0] : earlier) {
            file.delete();
        }
        editor.findViewById(R.id.editor_button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] saved = new File(CameraStorage.cameraDir).list();
        assertEquals(1, saved.length);
        Bitmap written = BitmapFactory.decodeFile(new File(CameraStorage.cameraDir, saved[0]).getPath());
        assertTrue(Integer.toHexString(written.getPixel(32, 32)), Color.red(written.getPixel(32, 32)) > 200);
        assertTrue(Integer.toHexString(written.getPixel(2, 2)), Color.blue(written.getPixel(2, 2)) > 200);
    }
}
