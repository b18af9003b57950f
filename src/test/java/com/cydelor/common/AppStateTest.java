/*
 * Reads and changes the shared AppConfig singleton and the preference helpers inside Robolectric's
 * application. A fresh user has no paid or free unlocks, and free chances and reward unlocks get
 * spent. VIP turns on ad-free use and free unlocking, and stored values come back with their type.
 * The second test ends with chances spent, the reward unlock consumed and VIP off, which is the
 * state the first test expects.
 */
package com.cydelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydelor.AppConfig;
import com.cydelor.common.storage.CacheStore;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The user's standing and the stored settings, read through the running application. */
@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    @Test
    public void aNewUserIsUnpaidAndHasNoFreeUnlocks() {
        AppConfig config = AppConfig.getInstance();
        assertTrue(config.appContext instanceof Application);
        assertTrue(config.screenWidth > 0);
        assertFalse(config.isVip());
        assertFalse(config.isAdFree());
        assertFalse(config.canUnlockForFree());
        assertFalse(config.hasRewardUnlock());
        // With no chances added, useFreeChance reports false.
        assertFalse(config.useFreeChance());
    }

    @Test
    public void freeChancesAreSpentOneByOneAndVipLiftsTheLocks() {
        AppConfig config = AppConfig.getInstance();
        config.addFreeChances(2);
        // Two chances are added, and after useFreeChance and consumeFreeChance the test expects
        // none left.
        assertEquals(2, config.getAvailableTimes());
        assertTrue(config.useFreeChance());
        config.consumeFreeChance();
        assertFalse(config.hasFreeChance());

        config.grantRewardUnlock();
        assertTrue(config.hasRewardUnlock());
        config.consumeRewardUnlock();
        assertFalse(config.hasRewardUnlock());

        // VIP alone must turn ads off and allow free unlocking; it is switched off again so the
        // singleton is left unpaid.
        config.setVip(true);
        assertTrue(config.isAdDisabled());
        assertTrue(config.canUnlockForFree());
        config.setVip(false);
        assertFalse(config.isPremium());
    }

    @Test
    public void settingsKeepTheirTypeAndObjectsComeBack() {
        AppPrefs.putBoolean("sp_key_test_flag", false);
        assertFalse(AppPrefs.getBoolean("sp_key_test_flag"));
        // An absent key yields the given default, 7.
        assertEquals(7, AppPrefs.getInt("sp_key_missing", 7));
        assertTrue(AppPrefs.isShowFinishTips());
        AppPrefs.setFinishTipsShown();
        assertFalse(AppPrefs.isShowFinishTips());

        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.put(app, "count", 5);
        // The generic get takes its type from the default 0, so the stored 5 comes back as an int.
        int count = PreferenceHelper.get(app, "count", 0);
        assertEquals(5, count);
        AppConfig.getInstance().putObject("banner", Arrays.asList("a", "b"));
        assertEquals(Arrays.asList("a", "b"), AppConfig.getInstance().getObject("banner", java.util.List.class));

        CacheStore.getInstance(app).putList("locked_sticker", Arrays.asList("12", "13"));
        assertEquals(Arrays.asList("12", "13"), CacheStore.getInstance(app).getList("locked_sticker", String.class));
        // An unknown list key gives an empty list, not null.
        assertTrue(CacheStore.getInstance(app).getList("none", String.class).isEmpty());
    }
}
