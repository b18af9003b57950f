/*
 * Tests three template-edit parts on their own: the editor title bar's badge and buttons,
 * WatermarkHelper's output, and StyleRequestBuilder's handling of an unknown type. Native graphics
 * mode is on for the whole class, so pixels read back the real drawing. The bean helper builds a
 * CloudBean in which only the free and unlocked flags vary.
 */
package com.cydelor.justshot.templateedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;


import com.cydelor.justshot.templateedit.bean.CloudBean;
import com.cydelor.justshot.templateedit.bean.StyleRequestBuilder;
import com.cydelor.justshot.templateedit.view.TemplateEditorTitleBar;
import com.cydelor.justshot.templateedit.watermark.WatermarkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateEditPartsTest {

    /**
     * free is the tenth argument and unlocked the twelfth. The other values are fixed and are not
     * asserted anywhere.
     */
    private static CloudBean bean(boolean free, boolean unlocked) {
        return new CloudBean(1, "Style", "", "", "s", "style", null, "", false, free, "1",
                unlocked, true, null);
    }

    /** The badge is a child shown only for a locked style of a paid template. */
    private static boolean badgeShown(TemplateEditorTitleBar bar) {
        // Counts the visible children. The badge counts as shown only when exactly three are
        // visible, so adding or hiding another child changes what this helper reports.
        int shown = 0;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown++;
            }
        }
        return shown == 3;
    }

    @Test
    public void titleBarMarksOnlyLockedStylesOfPaidTemplates() {
        TemplateEditorTitleBar bar = new TemplateEditorTitleBar(RuntimeEnvironment.getApplication());
        bar.setFree(false);
        bar.setCloudBean(bean(false, false));
        bar.refresh();
        // A paid template with a locked style shows the badge.
        assertTrue(badgeShown(bar));

        bar.setCloudBean(bean(false, true));
        bar.refresh();
        // Once the style is unlocked and refreshed, the badge is hidden.
        assertTrue(!badgeShown(bar));

        bar.setCloudBean(bean(false, false));
        // No refresh follows, so setFree(true) alone must hide the badge.
        bar.setFree(true);
        assertTrue(!badgeShown(bar));
    }

    @Test
    public void titleBarSaveGoesStraightOnAndButtonsReachListener() {
        TemplateEditorTitleBar bar = new TemplateEditorTitleBar(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        bar.setListener(new TemplateEditorTitleBar.TitleBarListener() {
            @Override
            public void onBackClick() {
                calls.add("back");
            }

            @Override
            public void onSaveClick() {
                calls.add("save");
            }
        });
        // Child 0 is back and child 1 is save. Both clicks happen before any save listener is set.
        bar.getChildAt(0).performClick();
        bar.getChildAt(1).performClick();
        // Setting the save listener produces "next" with no further click, and onAdShown is never
        // called, as the list assert shows.
        bar.setSaveListener(new TemplateEditorTitleBar.SaveListener() {
            @Override
            public void onNext() {
                calls.add("next");
            }

            @Override
            public void onAdShown(int stage) {
                calls.add("ad");
            }
        });
        assertEquals(List.of("back", "save", "next"), calls);
    }

    @Test
    public void watermarkIsDrawnOnACopyAndAMissingPictureFails() {
        // A 200x100 black source. The mark is sought in the bottom-right region, x 100 to 199 and
        // y 70 to 99.
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        Bitmap[] out = new Bitmap[1];
        new WatermarkHelper().addWatermark(source, b -> {
            out[0] = b;
            return null;
        });
        // The result is a new bitmap, and the source's corner pixel at (190, 95) stays black.
        assertNotSame(source, out[0]);
        assertEquals(Color.BLACK, source.getPixel(190, 95));
        boolean marked = false;
        for (int x = 100; x < 200 && !marked; x++) {
            for (int y = 70; y < 100 && !marked; y++) {
                marked = out[0].getPixel(x, y) != Color.BLACK;
            }
        }
        assertTrue("no mark in the bottom-right corner", marked);

        // out[0] is preset to the source, so a null result shows that the callback ran with null
        // rather than not running.
        out[0] = source;
        new WatermarkHelper().addWatermark(null, b -> {
            out[0] = b;
            return null;
        });
        assertNull(out[0]);
    }

    @Test
    public void styleRequestOfAnUnknownTypeIsNotSent() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // This bean with argument 3 makes buildStyleRequest return null, so no request is built.
        assertNull(StyleRequestBuilder.buildStyleRequest(bean(true, true),
                RuntimeEnvironment.getApplication(), 3, bitmap));
    }
}
