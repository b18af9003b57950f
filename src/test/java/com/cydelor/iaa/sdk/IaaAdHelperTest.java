/*
 * Drives the ad analytics helpers on a plain activity and reads event names back through
 * getLoggedEvents on the FirebaseAnalytics instance. One test feeds a US top-value config, counts
 * edits, and checks that the top50 event is logged exactly once, even after a further edit.
 * Another checks ValueAggregate's parsing, sum, division and comparison. The last checks that an
 * AutoEvent whose only condition cannot hold is not satisfied.
 */
package com.cydelor.iaa.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The iaa analytics as the app's screens drive them through IaaAdHelper. */
@RunWith(RobolectricTestRunner.class)
public class IaaAdHelperTest {

    /**
     * One US entry holding top-group values, in the response shape that save accepts.
     */
    private static final String ETC_CONFIG = "{\"code\":0,\"data\":{\"oneDayETC\":[{\"country\":\"US\","
            + "\"topValue\":{\"top10\":10,\"top20\":8,\"top30\":6,\"top40\":4,\"top50\":2}}]}}";

    private static List<String> logged(Activity activity) {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.Logged e : FirebaseAnalytics.getInstance(activity).getLoggedEvents()) {
            names.add(e.name);
        }
        return names;
    }

    @Test
    public void editUsesReachTheCountrysTopGroupOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must run first. It starts the helper, which the next assertion checks.
        IaaAdHelper.onActivityCreated(activity);
        assertTrue(IaaAdHelper.INSTANCE.isStarted$snapchat());
        IaaAdsAnalytic.INSTANCE.reportCountry("US");
        // save with 3 and the full config returns true. With 4 and an empty data object it returns
        // false.
        assertTrue(TopConfigCallback.Companion.save(3, ETC_CONFIG));
        assertFalse(TopConfigCallback.Companion.save(4, "{\"code\":0,\"data\":{}}"));

        int before = Properties.INSTANCE.editResConfig().getCount();
        // Together, onEditUsed and track raise the edit count by 2.
        IaaAdHelper.onEditUsed();
        IaaAdHelper.track();
        assertEquals(before + 2, Properties.INSTANCE.editResConfig().getCount());

        String top50 = "edit_template_click_onedaytop50percent";
        assertTrue(logged(activity).contains(top50));
        // The event was actually sent and is not left pending.
        assertFalse(AnalyticsHelper.INSTANCE.isEventPending(top50));
        // A further edit must not log the same top event again, so its count stays at 1.
        IaaAdHelper.onEditUsed();
        int sent = 0;
        for (String name : logged(activity)) {
            sent += name.equals(top50) ? 1 : 0;
        }
        assertEquals(1, sent);
    }

    @Test
    public void valueAggregateComparesSumsAndMeans() {
        ValueAggregate whole = ValueAggregate.Companion.ofFormat("int");
        // With format int, 2.9 counts as 2 and the unparsable "x" adds nothing, so the sum is 5.
        whole.add("2.9");
        whole.add("x");
        whole.add("3");
        assertTrue(whole.equalTo(5.0));
        ValueAggregate decimal = ValueAggregate.Companion.ofFormat("float");
        decimal.add("1.5");
        decimal.add("2.5");
        // (1.5 + 2.5) / 2 = 2.0. Dividing by 0 gives a value below 0.5 instead of throwing.
        assertTrue(decimal.divide(2).equalTo(2.0));
        assertTrue(decimal.divide(0).lessThan(0.5));
    }

    @Test
    public void anAutoEventWhoseOnlyOrConditionFailsIsNotSatisfied() {
        // OR: more than five edits, of which none were made
        SecondaryCondition moreThanFive = new SecondaryCondition("", Collections.<String>emptyList(),
                "COUNT", "GT", 5.0, "int");
        Condition edits = new Condition("edit_template_click", 1, Collections.singletonList(moreThanFive));
        AutoEvent event = new AutoEvent("US", "edit_more_than_5", Collections.singletonList(edits));
        // With no edits made the count is 0, which is not greater than 5, so the only condition
        // fails.
        assertFalse(event.isSatisfied());
    }
}
