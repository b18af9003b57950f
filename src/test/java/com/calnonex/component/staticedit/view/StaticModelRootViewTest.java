/*
 * Checks StaticModelRootView with media cells laid out in a 200 by 100 root. It covers where a
 * cell lands from its layer rect, that a loaded photo fills the cell and is exported there, how
 * taps are routed to empty and filled cells, and that a layer whose video yields no frame still
 * completes its update. template sizes the root, prepares each cell and lays everything out at the
 * same 200 by 100 that layout forces.
 */
package com.calnonex.component.staticedit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calnonex.component.base.utils.BitmapLoader;
import com.calnonex.component.staticedit.bean.Layer;
import com.calnonex.component.staticedit.bean.StaticElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaticModelRootViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private StaticModelRootView template(StaticModelCellView... cells) {
        StaticModelRootView root = new StaticModelRootView(context);
        root.setViewWidth(200);
        root.setViewHeight(100);
        for (StaticModelCellView cell : cells) root.prepareCellView(cell);
        layout(root);
        return root;
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 200, 100);
    }

    private StaticModelCellView mediaCell(String id, Float... rect) {
        Layer layer = new Layer();
        layer.setId(id);
        layer.setType("media");
        layer.setEditable(1);
        // The rect is four fractions of the root, and the expected frames below match reading them
        // as top, left, bottom, right.
        layer.setRect(Arrays.asList(rect));
        StaticElement element = new StaticElement();
        element.setLayerId(id);
        element.setLayer(layer);
        return new StaticModelCellView(context, element, "front");
    }

    @Test
    public void thePhotoFillsItsCellAndIsExportedThere() throws Exception {
        StaticModelCellView cell = mediaCell("m1", 0.25f, 0.5f, 0.75f, 1f);
        StaticModelRootView root = template(cell);
        // Left = 0.5 × 200 = 100, top = 0.25 × 100 = 25, width = (1 − 0.5) × 200 = 100, height =
        // (0.75 − 0.25) × 100 = 50.
        assertEquals(100, cell.getLeft());
        assertEquals(25, cell.getTop());
        assertEquals(100, cell.getWidth());
        assertEquals(50, cell.getHeight());

        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        String path = new File(context.getCacheDir(), "photo.png").getPath();
        BitmapLoader.saveBitmap(photo, path);
        final boolean[] done = {false};
        // The callback has already run when setLayerResource returns, so done is checked straight
        // away.
        root.setLayerResource("m1", new kotlin.Pair<>(path, ""), () -> { done[0] = true; return kotlin.Unit.INSTANCE; });
        assertTrue(done[0]);
        assertTrue(cell.isViewFilled());
        // Lays the root out again after the photo is set and before the export reads the cell.
        layout(root);

        Bitmap out = cell.getImageLayerBitmap(400);
        assertEquals(400, out.getWidth());
        // 400 is twice the root's 200 width, so the export is 400 by 200 and the cell spans x 200
        // to 400 and y 50 to 150.
        assertEquals(200, out.getHeight());
        assertEquals(Color.RED, out.getPixel(300, 100));
        // (205, 55) sits just inside the cell's top-left corner at (200, 50).
        assertEquals(Color.RED, out.getPixel(205, 55));
        assertEquals(0, Color.alpha(out.getPixel(100, 100)));
        // (100, 100) is left of the cell and (300, 20) is above it, so both are transparent.
        assertEquals(0, Color.alpha(out.getPixel(300, 20)));
    }

    @Test
    public void aTapAsksForAPhotoInAnEmptyCellAndReportsAFilledOne() {
        StaticModelCellView left = mediaCell("a", 0f, 0f, 1f, 0.5f);
        // a covers the left half of the root and b the right half.
        StaticModelCellView right = mediaCell("b", 0f, 0.5f, 1f, 1f);
        // Only b has a photo path, and the tap below treats a as empty.
        right.getStaticElement().setLocalImageTargetPath("/some/photo.png");
        StaticModelRootView root = template(left, right);
        List<String> calls = new ArrayList<>();
        root.setEditUIListener(new StaticModelRootView.RootViewCallback() {
            @Override public void onMediaLayerClick(String id) { calls.add("media:" + id); }
            @Override public void onClickEmptyCell(String id) { calls.add("empty:" + id); }
        });
        tap(root, 50, 50);
        tap(root, 150, 50);
        assertEquals(Arrays.asList("empty:a", "media:b"), calls);
        assertEquals("b", root.getCurrentElementId());
    }

    @Test
    public void aLayerWhoseVideoGivesNoFrameStillCountsTowardsTheFinish() throws Exception {
        StaticModelCellView cell = mediaCell("v1", 0f, 0f, 1f, 1f);
        cell.getLayer().setRefType(1);
        StaticModelRootView root = template(cell);
        final boolean[] done = {false};
        String noVideo = new File(context.getCacheDir(), "missing.mp4").getPath();
        new UpdateLayerInfoTask(Arrays.asList("v1"), () -> { done[0] = true; return kotlin.Unit.INSTANCE; },
                root, "second", noVideo, cell).invoke();
        // Polls for about two seconds, idling the main looper so a completion callback posted
        // there can run.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done[0]);
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
