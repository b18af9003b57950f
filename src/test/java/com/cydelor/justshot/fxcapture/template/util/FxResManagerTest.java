/*
 * Checks how the FxResManager singleton looks up resources by list position. The test puts two
 * beans in the shared data list and asserts the type and file name reported for positions inside
 * and outside that list.
 */
package com.cydelor.justshot.fxcapture.template.util;

import static org.junit.Assert.assertEquals;

import com.cydelor.justshot.fxcapture.template.http.model.ResourceRepo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FxResManagerTest {

    @After
    public void clear() {
        // The data list belongs to a singleton. Without this clear, beans added by one test would
        // still be there for the next.
        FxResManager.INSTANCE.getDataList().clear();
    }

    private static ResourceRepo.ResourceBean bean(int chargeLevel, String fileName) {
        ResourceRepo.ResourceBean bean = new ResourceRepo.ResourceBean();
        bean.setChargeLevel(chargeLevel);
        bean.getExtraObject().setFileName(fileName);
        return bean;
    }

    @Test
    public void onlyChargeLevelOneIsFreeAndBadPositionsFallBack() {
        FxResManager.INSTANCE.getDataList().add(bean(1, "a"));
        FxResManager.INSTANCE.getDataList().add(bean(2, "b"));

        assertEquals(FxResManager.RESTYPE.FREE, FxResManager.INSTANCE.getResType(0));
        assertEquals(FxResManager.RESTYPE.PRO, FxResManager.INSTANCE.getResType(1));
        // Position 5 lies past the two-bean list and still reports FREE. Position -1 below gives
        // an empty file name instead of failing.
        assertEquals(FxResManager.RESTYPE.FREE, FxResManager.INSTANCE.getResType(5));
        assertEquals("b", FxResManager.INSTANCE.getFileName(1));
        assertEquals("", FxResManager.INSTANCE.getFileName(-1));
    }
}
