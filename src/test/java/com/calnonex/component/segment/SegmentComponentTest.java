/*
 * Checks the segmentation pieces under Robolectric's native graphics mode, all using a 40 by 10
 * picture whose left half is black and right half white. One test gets the segment component from
 * the initialised factory, starts a leveled segmentation and polls until the callback delivers a
 * result. Another gives SpliteView a mask over the black half and reads back both the coloured
 * mask and its smoothed result. The last checks the count countSegments returns for different
 * picture sizes and levels.
 */
package com.calnonex.component.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.segment.ISegmentComponent;
import com.calnonex.component.base.component.segment.KSizeLevel;
import com.cydelor.facesegment.SpliteView;
import com.lanrovo.compoent.cloudalgo.common.CloudResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SegmentComponentTest {
    /** Left half black, right half white. */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 10; y++) {
                bitmap.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void theFactorysSegmentComponentCutsAPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentFactory factory = ComponentFactory.getInstance();
        factory.initFactory(app);
        ISegmentComponent component = factory.getSegmentComponent();
        assertTrue(component instanceof SegmentComponent);
        AtomicReference<Bitmap> fg = new AtomicReference<>();
        AtomicReference<CloudResult> result = new AtomicReference<>();
        component.segmentBitmapLeveled(app, picture(), Color.WHITE, KSizeLevel.LOW, (origin, face, back, res) -> {
            fg.set(face);
            result.set(res);
            return kotlin.Unit.INSTANCE;
        });
        // Polls up to 200 times 10 ms, about two seconds, idling the main looper each round so a
        // callback posted there can run. The loop stops as soon as a result is set.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result.get().isSuccess());
        assertEquals(40, result.get().getBitmap().getWidth());
        assertEquals(10, fg.get().getHeight());
        // The sampled pixels keep their colours in the foreground, black on the left and white on
        // the right.
        assertEquals(Color.BLACK, fg.get().getPixel(5, 5));
        assertEquals(Color.WHITE, fg.get().getPixel(35, 5));
    }

    @Test
    public void theViewShowsTheMaskInItsColourAndSmoothsTheResultEdge() {
        SpliteView view = new SpliteView(RuntimeEnvironment.getApplication());
        view.setImage(picture());
        view.setOptionMode(true);
        view.doSmoothBlur(2, 5);
        Bitmap half = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                // Only the left 20 columns become white; a freshly created ARGB_8888 bitmap stays
                // transparent elsewhere.
                half.setPixel(x, y, Color.WHITE);
            }
        }
        view.setMaskImg(half);
        view.setMaskColor(Color.BLUE);
        Bitmap mask = view.getMaskImg();
        assertEquals(Color.BLUE, mask.getPixel(5, 5));
        // Column 20 is the first one outside the white half, so the coloured mask is clear there.
        assertEquals(0, Color.alpha(mask.getPixel(20, 5)));
        Bitmap smooth = view.getMaskResultImg();
        assertNotNull(smooth);
        assertEquals(255, Color.alpha(smooth.getPixel(5, 5)));
        // Column 19 is the last masked column, and after smoothing its alpha must lie strictly
        // between 0 and 255.
        int edge = Color.alpha(smooth.getPixel(19, 5));
        assertTrue(edge > 0 && edge < 255);
        assertEquals(0, Color.alpha(smooth.getPixel(35, 5)));
    }

    @Test
    public void theSmoothingKernelGrowsWithThePicture() {
        SegmentComponent component = new SegmentComponent();
        Bitmap small = Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888);
        Bitmap large = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        // A 960 by 720 picture at LOW gives 5, a 1920 by 1080 one at HIGH gives 35, and NONE gives
        // 0 even for the large picture.
        assertEquals(5, component.countSegments(small, KSizeLevel.LOW));
        assertEquals(35, component.countSegments(large, KSizeLevel.HIGH));
        assertEquals(0, component.countSegments(large, KSizeLevel.NONE));
    }
}
