package com.cydelor.justshot.editor.cut;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.segment.KSizeLevel;
import com.cydelor.advanceditor.editbase.EditParam;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.util.BitmapUtil;
import com.cydelor.advanceditor.editbase.util.ToastUtil;
import com.cydelor.justshot.advanceedit.util.CameraStorage;
import com.cydelor.justshot.base.BaseActivity;
import com.cydelor.justshot.editor.cut.model.CutItemInfo;
import com.cydelor.justshot.editor.cut.network.CutResourcesHelper;
import com.cydelor.resource.ExifUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import sweetsnap.lite.snapchat.R;

/**
 * The cut-out editor: the photo of the intent's data is cut out by the segment component and the
 * cut-out is laid over a background (the photo itself, a blank, or one picked from the list);
 * save writes the result to the camera folder.
 */
@com.melnetor.selfie.route.Activity(path = "cut")
public class EditorCutActivity extends BaseActivity implements CutBgAdapter.AdapterListener {
    /** Longest side the photo is edited at. */
    private static final int MAX_SIDE = 1280;

    EditParam editParam;
    boolean isBgLocked;
    EditorView editorView;
    private CutStampFontEngine engine;
    private StampFontDisplayView displayView;
    private Bitmap cutout;

    /** The background's controls over the display: its border and the button that clears it. */
    class EditorView {
        private final View closeButton;
        private final View borderView;

        EditorView(View closeButton, View borderView) {
            this.closeButton = closeButton;
            this.borderView = borderView;
        }

        View getBgCloseButton() {
            return closeButton;
        }

        View getBgBorderView() {
            return borderView;
        }

        /** Whether the cut-out stands on something other than the source photo. */
        boolean hasBackgroundChanged() {
            EditEngine.ImageData data = engine.getImageData();
            return data == null || data.getBitmap() != editParam.source;
        }

        void restoreBackground(Bitmap source, float scale) {
            setBackground(scale == 1f ? source : Bitmap.createScaledBitmap(source,
                    Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), true));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_cut);
        Uri uri = getIntent().getData();
        Bitmap photo = uri == null ? null : loadPhoto(uri.getPath());
        if (photo == null) {
            finish();
            return;
        }
        editParam = new EditParam(photo, 1f);
        editorView = new EditorView(findViewById(R.id.cut_bg_close), findViewById(R.id.cut_bg_border));
        editorView.getBgCloseButton().setOnClickListener(v -> {
            hideBackgroundControls();
            setBackground(blank(editParam.source));
        });
        engine = new CutStampFontEngine(this, editParam);
        engine.updateImage(photo);
        displayView = findViewById(R.id.cut_display);
        displayView.setEngine(engine);

        CutBgAdapter adapter = new CutBgAdapter(this);
        adapter.setListener(this);
        RecyclerView list = findViewById(R.id.cut_bg_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        CutResourcesHelper.create().getBackgroundRes(packages -> adapter.addShopResources(toResourceInfos(packages)));
        findViewById(R.id.cut_save).setOnClickListener(v -> save());

        // The segment component fills its mask from an opaque start, so without a model the
        // whole photo is kept.
        ComponentFactory.getInstance().getSegmentComponent().segmentBitmapLeveled(this, photo,
                Color.WHITE, KSizeLevel.LOW, (origin, foreground, background, result) -> {
                    onCut(foreground);
                    return Unit.INSTANCE;
                });
    }

    private void onCut(Bitmap foreground) {
        Bitmap trimmed = foreground == null ? null : trim(foreground);
        if (trimmed == null) {
            ToastUtil.show(this, R.string.cut_no_subject);
            return;
        }
        cutout = trimmed;
        displayView.post(() -> {
            engine.applyStampBitmap(cutout);
            displayView.invalidate();
        });
    }

    /** The part of bitmap inside the bounds of its visible pixels; null when none is visible. */
    static Bitmap trim(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w;
        int top = h;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return right < 0 ? null : Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    private static Bitmap blank(Bitmap like) {
        Bitmap bitmap = Bitmap.createBitmap(like.getWidth(), like.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    /** Shows bg behind the cut-out: a new picture clears the layers, so the cut-out is laid on again. */
    private void setBackground(Bitmap bg) {
        engine.updateImage(bg);
        if (cutout != null) {
            engine.applyStampBitmap(cutout);
        }
        displayView.invalidate();
    }

    private void hideBackgroundControls() {
        editorView.getBgCloseButton().setVisibility(View.GONE);
        editorView.getBgBorderView().setVisibility(View.GONE);
    }

    /** A background picked from the list stays until another is picked (taps don't restore the photo). */
    @Override
    public void onBitmapSelected(Bitmap bmp, int index) {
        if (bmp == null) {
            return;
        }
        isBgLocked = true;
        hideBackgroundControls();
        setBackground(bmp);
    }

    @Override
    public void onListChanged(List<CutItemInfo> items) {
        displayView.invalidate();
    }

    private static List<ResourceInfo> toResourceInfos(List<ShopResourcePackageV2> packages) {
        List<ResourceInfo> infos = new ArrayList<>();
        for (ShopResourcePackageV2 item : packages) {
            infos.add(item.getResourceInfo());
        }
        return infos;
    }

    /** The photo turned upright by its EXIF orientation, at most MAX_SIDE on its longest side. */
    private static Bitmap loadPhoto(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize == 0 ? 1 : options.inSampleSize) > MAX_SIDE) {
            options.inSampleSize = options.inSampleSize == 0 ? 2 : options.inSampleSize * 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : BitmapUtil.rotate(bitmap, ExifUtils.getDegree(path));
    }

    /** Writes the cut-out over its background to the camera folder and hands the file back. */
    private void save() {
        Bitmap result = engine.getResultBitmap();
        if (result == null) {
            return;
        }
        CameraStorage.ensureCameraDir();
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(CameraStorage.cameraDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            ToastUtil.show(this, R.string.file_save_failed);
            return;
        }
        CameraStorage.scanFile(this, file.getPath());
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (engine != null) {
            engine.destroy();
        }
        super.onDestroy();
    }
}
