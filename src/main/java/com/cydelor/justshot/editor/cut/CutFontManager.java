/*
 * Gives the cut editor's text layers their own set of frame buttons. initButtons replaces the
 * parent's buttons with three icons decoded from drawables: copy, delete and adjust.
 */
package com.cydelor.justshot.editor.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.advanceditor.photoedit.font.FontLayerManager;
import com.cydelor.advanceditor.photoedit.widget.layer.LayerButton;
import com.cydelor.advanceditor.photoedit.widget.layer.LayerFrame;

import java.util.List;

import sweetsnap.lite.snapchat.R;

public class CutFontManager extends FontLayerManager {

    public CutFontManager(Context context) {
        super(context);
    }

    @Override
    protected void initButtons() {
        // The existing list is cleared first, so calling initButtons again does not leave
        // duplicate buttons.
        List<LayerButton> list = buttons;
        if (list != null) {
            list.clear();
        }

        Bitmap copyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.editor_cut_fore_copy);
        Bitmap deleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.editor_cut_delete);
        Bitmap adjustBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.editor_cut_fore_adjust);
        // The first constructor argument is passed through to LayerButton exactly as written.
        addButton(new LayerButton(4, LayerFrame.ButtonType.COPY, copyBitmap));
        addButton(new LayerButton(5, LayerFrame.ButtonType.DELETE, deleteBitmap));
        addButton(new LayerButton(2, LayerFrame.ButtonType.ADJUST, adjustBitmap));
    }
}
