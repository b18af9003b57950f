/*
 * Checks that the app's manifest resolves an intent to WXEntryActivity, that the activity stays
 * open after setup, and that it finishes once onResp receives a response.
 */
package com.cydelor.justshot.wxapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.sdk.openapi.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat's callback screen: waits for WeChat's answer, then closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void closesOnceWeChatAnswers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        // queryIntentActivities finds the activity only if the merged manifest declares it.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).size() > 0);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());

        // An empty anonymous BaseResp carries a user-cancel code and a transaction string. The
        // test checks only that the screen finishes.
        BaseResp resp = new BaseResp() { };
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.transaction = "img1700000000000";
        activity.onResp(resp);
        assertTrue(activity.isFinishing());
    }
}
