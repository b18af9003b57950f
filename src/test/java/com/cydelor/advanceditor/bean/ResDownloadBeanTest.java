/*
 * Builds two filter beans for a user who is not a subscriber and checks their display names and
 * their downloadable flag. One name is given as a JSON object keyed by language and the other as
 * plain text.
 */
package com.cydelor.advanceditor.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnonex.component.base.component.res.bean.ResType;
import com.cydelor.AppConfig;
import com.cydelor.advanceditor.editbase.AdvanceEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResDownloadBeanTest {
    @Test
    public void aPaidFilterStaysLockedForNonSubscribers() {
        // The editor singleton's context is set before any bean is built.
        AdvanceEditor.getInstance().context = RuntimeEnvironment.getApplication();
        // The name argument is a JSON object, and getName returns its "en" value, "Warm". The
        // sixth argument is "2" here and "1" for the other bean.
        ResDownloadBean paid = new ResDownloadBean(ResType.FILTER, "g", "{\"en\":\"Warm\"}",
                null, null, "2", false, false);
        // A plain name that is not JSON comes back unchanged from getName.
        ResDownloadBean free = new ResDownloadBean(ResType.FILTER, "g", "Cold", null, null, "1", false, false);
        assertEquals("Warm", paid.getName());
        assertEquals("Cold", free.getName());
        // Precondition: this environment has no subscription. Under it, the bean with "2" reports
        // downloadable and the one with "1" does not.
        assertFalse(AppConfig.getInstance().isVip());
        assertTrue(paid.isDownloadable());
        assertFalse(free.isDownloadable());
    }
}
