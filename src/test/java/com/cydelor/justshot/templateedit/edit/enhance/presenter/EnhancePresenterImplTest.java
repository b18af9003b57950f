/*
 * Checks that EnhancePresenterImpl keeps each enhance call's own status when two filter passes
 * overlap. The factory's filter component is swapped by reflection for a dynamic proxy, which
 * records the callback and every filterBitmaps argument, and the old component is put back in
 * finally. Two enhance calls, with status 0 and then 2, run on a 2000 px wide PNG before any
 * result. Then two results are fired through the one callback, and the statuses delivered must
 * come back in order as 0 and 2, not as the latest status twice.
 */
package com.cydelor.justshot.templateedit.edit.enhance.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.filter.FilterListener;
import com.calnonex.component.base.component.filter.IFilterComponent;
import com.cydelor.justshot.templateedit.edit.enhance.EnhanceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnhancePresenterImplTest {

    @Test
    public void overlappingFilterPassesKeepTheirOwnIndex() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A side of 2000 px needs no enhancement, so the picture goes straight to the filter.
        File big = new File(context.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(big)) {
            Bitmap.createBitmap(2000, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-element array so the lambda can keep the callback the presenter registers.
        FilterListener[] callback = new FilterListener[1];
        List<Object> passes = new ArrayList<>();
        // The proxy returns null for every method, which suits void methods only. It notes
        // setCallback's listener and each filterBitmaps first argument.
        IFilterComponent filter = (IFilterComponent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IFilterComponent.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setCallback")) callback[0] = (FilterListener) args[0];
                    if (method.getName().equals("filterBitmaps")) passes.add(args[0]);
                    return null;
                });
        // The filter component is a private field of the factory singleton, so it is swapped by
        // reflection and restored in finally, even if an assertion fails.
        Field field = ComponentFactory.class.getDeclaredField("filterComponent");
        field.setAccessible(true);
        Object old = field.get(ComponentFactory.getInstance());
        field.set(ComponentFactory.getInstance(), filter);
        List<Integer> delivered = new ArrayList<>();
        try {
            EnhancePresenterImpl presenter = new EnhancePresenterImpl(new EnhanceView() {
                @Override
                public void onEnhanceResult(Bitmap resultBitmap, int status) {
                    delivered.add(status);
                }

                @Override
                public void onEnhanceFailed(String msg) {
                }
            }, new FrameLayout(context));
            // Both calls start before any pass completes, which is the overlap under test.
            presenter.enhance(0, big.getPath());
            presenter.enhance(2, big.getPath());
            // Polls until both passes reached the filter, up to 200 rounds of 20 ms real and 100
            // ms looper time.
            for (int i = 0; i < 200 && passes.size() < 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(2, passes.size());
            Bitmap result = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            // Fires the two results in the order the passes were sent; idling the main looper then
            // delivers both statuses to the view.
            callback[0].onBitmapsReady(Collections.singletonList(result));
            callback[0].onBitmapsReady(Collections.singletonList(result));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            field.set(ComponentFactory.getInstance(), old);
        }
        assertEquals(List.of(0, 2), delivered);
    }
}
