/*
 * Keeps cut-out foreground and background stickers on the editor surface together with a parallel
 * list of snapshots, each holding the picture and Uri a sticker was made from. addImage appends a
 * sticker and a snapshot together and stores the snapshot's position in the sticker's CutInfo.
 * getBitmap and getUri follow that stored position back into the snapshot list, so updateSticker
 * changing a sticker's bitmap does not change what they return. duplicate appends a copy and
 * repeats its snapshot entry, while remove drops only the sticker. The edit buttons set up in
 * loadResources are attached to each sticker added by addImage.
 */
package com.cydelor.justshot.editor.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cydelor.advanceditor.photoedit.font.TextTransform;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.ButtonConfig;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.Sticker;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickerButton;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickerManager;

import java.util.ArrayList;
import java.util.List;

import sweetsnap.lite.snapchat.R;

/**
 * StickerManager for cut feature
 */
public class CutStickerManager extends StickerManager {
    /**
     * Pairs a source picture with its Uri; an entry is matched to stickers only by its position in
     * snapshots.
     */
    static class CutSnapshot {
        private Bitmap bitmap;
        private Uri uri;

        public CutSnapshot(Bitmap bitmap, Uri uri) {
            this.bitmap = bitmap;
            this.uri = uri;
        }
    }

    /**
     * The index written into each sticker's CutInfo must stay a valid position here, so the code
     * in this class never removes single entries, only all of them at once through clearSnapshots.
     */
    public List<CutSnapshot> snapshots = new ArrayList<>();

    public CutStickerManager(Context context) {
        super(context);
    }

    /**
     * Returns false without adding anything for a null or recycled image, when ten or more
     * stickers already exist, or before a display rect has been set. The CutInfo index is the
     * snapshots size read before the snapshot is appended, so the new sticker and its new snapshot
     * line up.
     */
    public boolean addImage(Bitmap image, Uri uri) {
        if (image == null || image.isRecycled()) return false;

        if (getCount() >= 10 ) {
            return false;
        }
        if (displayRect == null) {
            return false;
        }

        // Smaller pictures get a larger start scale: on a screen of density 3.0, a 200-pixel-wide
        // image is scaled by 3.0 / 2 = 1.5 and an 800-pixel-wide one by 3.0 / 4 = 0.75.
        float scale = context.getResources().getDisplayMetrics().density / (image.getWidth() < 250 ? 2.0f : 4.0f);
        CutForegroundSticker imageSticker = new CutForegroundSticker(context, image);
        imageSticker.setButtons(buttons);
        imageSticker.setDisplayRect(displayRect);
        imageSticker.setScale(scale, scale);
        imageSticker.setListener(listener);
        imageSticker.setManager(this);
        imageSticker.setInfo(new CutInfo(snapshots.size(), "Origin"));
        stickers.add(imageSticker);
        snapshots.add(new CutSnapshot(image, uri));
        return true;
    }

    /**
     * Returns null when the sticker has no bitmap or is neither a foreground nor a background
     * sticker. Otherwise the copy gets a clone of the CutInfo, the original's display rect,
     * listener and state, and a clone of its controls.
     */
    protected Sticker copySticker(Sticker s) {
        if (!stickers.isEmpty()) {
            stickers.remove(stickers.size() - 1);
        }

        // create a copy
        Sticker copy = null;
        if (s.getBitmap() != null) {
            if (s instanceof CutForegroundSticker) {
                copy = new CutForegroundSticker(context, s.getBitmap());
                ((CutForegroundSticker) copy).setInfo(((CutForegroundSticker) s).getInfo().clone());
            }
            else if (s instanceof CutBackgroundSticker) {
                copy = new CutBackgroundSticker(context, s.getBitmap());
                ((CutBackgroundSticker) copy).setInfo(((CutBackgroundSticker) s).getInfo().clone());
            }
        }

        if (copy == null) {
            return null;
        }

        copy.setDisplayRect(s.getTransform().getDisplayRect());
        copy.setListener(s.getListener());
        copy.setState(s.getTransform().getState());
        copy.setControls(s.getControls().clone());
        // The cloned controls are handed to the copy as their owner, so they belong to it rather
        // than to the original.
        copy.getControls().setOwner(copy);

        // offset defaultly (x+50, y+50)
        copy.getTransform().translate(50.0F, 50.0F);

        // update transform matrix
        copy.updateMatrix();

        // update sticker position and size
        copy.updateBounds();
        copy.setManager(this);
        return copy;
    }

    /**
     * The original's snapshot entry is appended again as the same object, not as a copy of its
     * bitmap or Uri.
     */
    public void duplicate(int index) {
        Sticker s = stickers.get(index);
        Sticker copy = copySticker(s);
        if (copy == null) {
            return;
        }
        stickers.add(copy);

        // cutSnapshot copy
        int snapShotIndex = -1;
        if (s instanceof CutForegroundSticker) {
            snapShotIndex = ((CutForegroundSticker) s).getInfo().getIndex();
        } else if (s instanceof CutBackgroundSticker){
            snapShotIndex = ((CutBackgroundSticker) s).getInfo().getIndex();
        }

        // Only an index inside snapshots is repeated; a sticker of another kind leaves -1 and adds
        // no snapshot.
        if (snapshots.size() > snapShotIndex && snapShotIndex > -1) {
            CutSnapshot cutSnapshot = snapshots.get(snapShotIndex);
            snapshots.add(cutSnapshot);
        }
    }

    public void clearSnapshots() {
        if (snapshots != null) {
            snapshots.clear();
        }
    }

    /**
     * Only the sticker is removed; snapshots keeps its entries, so the indexes stored in the
     * remaining stickers still point at their own pictures.
     */
    public void remove(int index) {
        Sticker s = stickers.get(index);

        if (s instanceof CutForegroundSticker) {
            ((CutForegroundSticker) s).getInfo().getIndex();
        } else if (s instanceof CutBackgroundSticker) {
            ((CutBackgroundSticker) s).getInfo().getIndex();
        }
        stickers.remove(s);
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Returns null for an empty list, an index past the end, a text sticker, or a sticker of
     * another kind; a negative index is not checked here. The picture comes from the snapshot
     * named by the sticker's CutInfo index, so it is the bitmap first given to addImage even after
     * updateSticker.
     */
    public Bitmap getBitmap(int index) {
        if (stickers == null || stickers.isEmpty()) {
            return null;
        }

        if (index >= stickers.size()) {
            return null;
        }

        if (stickers.get(index).getTransform() instanceof TextTransform) {
            return null;
        }

        Bitmap bitmap = null;
        Sticker s = stickers.get(index);
        if (s instanceof CutForegroundSticker) {
            bitmap = snapshots.get(((CutForegroundSticker) s).getInfo().getIndex()).bitmap;
        } else if (s instanceof CutBackgroundSticker){
            bitmap = snapshots.get(((CutBackgroundSticker) s).getInfo().getIndex()).bitmap;
        }
        return bitmap;
    }

    /**
     * Same lookup as getBitmap, returning the snapshot's Uri instead of its bitmap.
     */
    public Uri getUri(int index) {
        if (stickers == null || stickers.isEmpty()) {
            return null;
        }

        if (index >= stickers.size()) {
            return null;
        }

        if (stickers.get(index).getTransform() instanceof TextTransform) {
            return null;
        }

        Uri uri = null;
        Sticker s = stickers.get(index);
        if (s instanceof CutForegroundSticker) {
            uri = snapshots.get(((CutForegroundSticker) s).getInfo().getIndex()).uri;
        } else if (s instanceof CutBackgroundSticker){
            uri = snapshots.get(((CutBackgroundSticker) s).getInfo().getIndex()).uri;
        }
        return uri;
    }

    /**
     * Does nothing for an empty list or an index past the end. The sticker gets the new bitmap,
     * and its CutInfo takes the path, inverse value and opacity; the snapshot list is left as it
     * was.
     */
    public void updateSticker(int index, Bitmap bitmap, String path, int inverse, float opacity) {
        if (stickers == null || stickers.isEmpty()) {
            return ;
        }

        if (index >= stickers.size()) {
            return ;
        }

        Sticker s = stickers.get(index);
        s.setBitmap(bitmap);
        if (s instanceof CutForegroundSticker) {
            ((CutForegroundSticker) s).getInfo().setPath(path);
            ((CutForegroundSticker) s).getInfo().setInverse(inverse);
            ((CutForegroundSticker) s).getInfo().setOpacity(opacity);
        } else if (s instanceof CutBackgroundSticker) {
            ((CutBackgroundSticker) s).getInfo().setPath(path);
            ((CutBackgroundSticker) s).getInfo().setInverse(inverse);
            ((CutBackgroundSticker) s).getInfo().setOpacity(opacity);
        }
        stickers.set(index, s);
    }

    /**
     * Clears any earlier buttons first, so calling this again does not add a second set. The first
     * StickerButton argument is passed through as is for each of copy, delete, adjust and edit.
     */
    @Override
    protected void loadResources() {

        if (buttons != null) {
            buttons.clear();
        }

        Bitmap spCopy = BitmapFactory.decodeResource(context.getResources(), R.drawable.editor_cut_fore_copy);
        Bitmap spDelete = BitmapFactory.decodeResource(context.getResources(), R.drawable.editor_cut_delete);
        Bitmap spAdjust = BitmapFactory.decodeResource(context.getResources(), R.drawable.editor_cut_fore_adjust);
        Bitmap spEditor = BitmapFactory.decodeResource(context.getResources(), R.drawable.editor_cut_edit);
        addButton(new StickerButton(4, ButtonConfig.Type.COPY, spCopy));
        addButton(new StickerButton(5, ButtonConfig.Type.DELETE, spDelete));
        addButton(new StickerButton(2, ButtonConfig.Type.ADJUST, spAdjust));
        addButton(new StickerButton(7, ButtonConfig.Type.EDIT, spEditor));
    }
}
