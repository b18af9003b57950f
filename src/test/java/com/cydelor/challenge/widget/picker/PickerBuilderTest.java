/*
 * Builds TimePickerView through PickerBuilder and checks three paths. Submit hands back the start
 * date. A custom layout callback runs once during build. A dialog-mode picker can be shown again
 * after back closes it. Each test builds its own activity and picker.
 */
package com.cydelor.challenge.widget.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import com.cydelor.challenge.widget.picker.builder.PickerBuilder;
import com.cydelor.challenge.widget.picker.view.TimePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** The birthday picker opens on the given date and hands it back on submit. */
@RunWith(RobolectricTestRunner.class)
public class PickerBuilderTest {

    @Test
    public void submitGivesTheShownDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        List<Date> picked = new ArrayList<>();
        // The start date lies inside the 1990–2005 range, and the picker is placed in the
        // activity's own FrameLayout.
        TimePickerView picker = new PickerBuilder(activity, (date, v) -> picked.add(date))
                .setDate(new GregorianCalendar(2000, Calendar.FEBRUARY, 10))
                .setRange(new GregorianCalendar(1990, Calendar.JANUARY, 1), new GregorianCalendar(2005, Calendar.DECEMBER, 31))
                .setContainer(container)
                .build();

        picker.show();
        assertTrue(picker.isShowing());
        // Submit is called with no wheel moved, so the listener should receive the start date
        // unchanged.
        picker.submit();
        picker.dismiss();

        assertFalse(picker.isShowing());
        // GregorianCalendar(2000, FEBRUARY, 10) is midnight in the default zone, so equality also
        // requires the picker to hand back no time of day.
        assertEquals(new GregorianCalendar(2000, Calendar.FEBRUARY, 10).getTime(), picked.get(0));
    }

    @Test
    public void customLayoutHolderGetsThePickersLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> wired = new ArrayList<>();
        new PickerBuilder(activity, (date, v) -> { })
                .setCustomLayout(wired::add)
                .build();

        // The callback must run during build, exactly once, without the picker being shown.
        assertEquals(1, wired.size());
    }

    @Test
    public void dialogPickerOpensAgainAfterBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimePickerView picker = new PickerBuilder(activity, (date, v) -> { })
                .setDate(new GregorianCalendar(2000, Calendar.FEBRUARY, 10))
                .setDialog(true)
                .build();

        picker.show();
        Dialog first = ShadowDialog.getLatestDialog();
        first.onBackPressed();
        assertFalse(first.isShowing());

        picker.show();
        // The latest dialog is read again after the second show, because the picker may create a
        // new dialog instead of reusing the first.
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
    }
}
